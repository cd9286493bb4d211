// Stand-in for Fabric API's KeyMappingHelper (no registry serves Fabric): adds a mod's key mapping to the game (here: the list of added keys).
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static final List<KeyMapping> KEYS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        if (KEYS.contains(key)) throw new IllegalArgumentException("Key mapping " + key.getName() + " is already registered");
        KEYS.add(key);
        return key;
    }
}
