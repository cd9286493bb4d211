// Stand-in for NeoForge's FMLEnvironment: the side the game runs as (set by NeoForgeHost.load; null when NeoForge did not start the game).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist;

    private FMLEnvironment() {}
}
