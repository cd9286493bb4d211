// Stand-in for Minecraft's KeyMapping (no registry serves Minecraft): a named key whose state the host sets (setDown, click).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private boolean isDown;
    private int clickCount;

    /**
     * Type, key code and category are ignored here, while Minecraft keeps the default key and
     * category and indexes the mapping by its key.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        ALL.put(name, this);
    }

    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
    }
}
