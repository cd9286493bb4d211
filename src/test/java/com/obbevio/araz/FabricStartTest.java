package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.FabricHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {
    @Test
    void fabricEntrypointsRegisterEverything(@TempDir Path dir) {
        Example.Session s = Example.boot("fabric", dir);
        // Clientbound and serverbound registries are checked apart, so a channel registered in the
        // wrong direction fails, with the channel id as the message.
        for (var t : StartChecks.TO_CLIENT) {
            assertTrue(PayloadTypeRegistry.clientboundPlay().has(t.channel()), t.channel().toString());
        }
        for (var t : StartChecks.TO_SERVER) {
            assertTrue(PayloadTypeRegistry.serverboundPlay().has(t.channel()), t.channel().toString());
        }
        StartChecks.registered(s, FabricHost::tabContents, HudElementRegistry.ids(), KeyMappingHelper.KEYS,
                () -> FabricHost.openConfigScreen("araz"));
    }
}
