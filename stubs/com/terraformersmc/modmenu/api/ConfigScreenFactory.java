// Stand-in for ModMenu's ConfigScreenFactory (ModMenu is not served by any registry here).
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
