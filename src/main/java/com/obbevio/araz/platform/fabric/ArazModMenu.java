package com.obbevio.araz.platform.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

/**
 * Exposes the registered settings screen factory to the mod-menu API.
 *
 * <p>The factory is read from {@link FabricClientPlatform#settingsScreen} on every call. When no
 * factory has been registered this returns {@code null}, so mod-menu shows no config button.
 */
public class ArazModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Read the volatile field once so the null check and the returned reference use the same
        // factory, even if it is replaced concurrently.
        Function<Screen, Screen> factory = FabricClientPlatform.settingsScreen;
        if (factory == null) return null;
        return factory::apply;
    }
}
