package com.obbevio.araz.platform.fabric;

import com.obbevio.araz.client.ArazClient;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client-only Fabric entrypoint. Runs the loader-agnostic client bring-up
 * ({@code ArazClient.init()}).
 */
public class FabricClientEntrypoint implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Fabric calls this only on the physical client, so client-only classes load here.
        ArazClient.init();
    }
}
