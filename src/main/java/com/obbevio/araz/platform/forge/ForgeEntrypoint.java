/*
 * Forge builds this with its loading context. It sets up the Forge platform, registers and
 * initialises the mod, then opens the network channels. On the physical client it also queues the
 * client hooks.
 */
package com.obbevio.araz.platform.forge;

import com.obbevio.araz.Araz;
import com.obbevio.araz.client.ArazClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("araz")
public class ForgeEntrypoint {

    public ForgeEntrypoint(FMLJavaModLoadingContext context) {
        ForgePlatform.bootstrap(context);
        Araz.register();
        Araz.init();
        ForgePlatform.setupChannels();
        // A dedicated server skips this branch, so it never runs the client setup.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClientPlatform.bootstrap();
            ArazClient.init();
        }
    }
}
