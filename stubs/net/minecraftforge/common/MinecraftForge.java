// Stand-in for Forge's MinecraftForge: registerConfigScreen gives the loading mod a settings screen (opened by ForgeHost.openConfigScreen).
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.Screen;

public final class MinecraftForge {
    public static final Map<String, Function<Screen, Screen>> CONFIG_SCREENS = new HashMap<>();
    public static String loadingModId;

    private MinecraftForge() {}

    public static void registerConfigScreen(Function<Screen, Screen> factory) {
        CONFIG_SCREENS.put(loadingModId, factory);
    }
}
