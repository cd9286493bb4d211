// Stand-in for Forge's NetworkRegistry: the names of the channels built in this process (announced to each connection's other side).
package net.minecraftforge.network;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.Identifier;

public final class NetworkRegistry {
    private static final Set<Identifier> CHANNELS = new LinkedHashSet<>();

    private NetworkRegistry() {}

    static void register(Identifier name) {
        if (!CHANNELS.add(name)) throw new IllegalStateException("Channel " + name + " built twice");
    }

    public static Set<Identifier> channels() {
        return Set.copyOf(CHANNELS);
    }
}
