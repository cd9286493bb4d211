// Stand-in for Forge's FMLEnvironment: the side the game runs as (set by ForgeHost.load; null when Forge did not start the game).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist;

    private FMLEnvironment() {}
}
