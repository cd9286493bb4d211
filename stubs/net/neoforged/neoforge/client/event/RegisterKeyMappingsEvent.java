// Stand-in for NeoForge's RegisterKeyMappingsEvent (mod bus): collects the mod's key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping key) {
        if (mappings.contains(key)) throw new IllegalArgumentException("Key mapping " + key.getName() + " registered twice");
        mappings.add(key);
    }
}
