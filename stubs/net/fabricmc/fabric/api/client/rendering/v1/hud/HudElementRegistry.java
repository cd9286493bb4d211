// Stand-in for Fabric API's HudElementRegistry (no registry serves Fabric): HUD layers by id, drawn in order by the stand-in client.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> LAYERS = new LinkedHashMap<>();

    private HudElementRegistry() {}

    public static synchronized void addLast(Identifier id, HudElement element) {
        if (LAYERS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " already exists");
    }

    public static synchronized Set<Identifier> ids() {
        return Set.copyOf(LAYERS.keySet());
    }

    public static synchronized void renderAll(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        LAYERS.values().forEach(e -> e.render(graphics, delta));
    }
}
