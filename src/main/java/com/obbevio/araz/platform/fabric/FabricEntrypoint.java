package com.obbevio.araz.platform.fabric;

import com.obbevio.araz.Araz;

import net.fabricmc.api.ModInitializer;

/**
 * The main Fabric entrypoint. Runs {@link Araz#register()} and then {@link Araz#init()}.
 */
public class FabricEntrypoint implements ModInitializer {
    @Override
    public void onInitialize() {
        // Called first so that init() runs only after register() has returned.
        Araz.register();
        Araz.init();
    }
}
