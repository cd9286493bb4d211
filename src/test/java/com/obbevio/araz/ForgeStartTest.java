package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import araz.host.Example;
import java.nio.file.Path;
import java.util.Set;
import net.minecraftforge.fml.ForgeHost;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeStartTest {
    @Test
    void forgeModClassRegistersEverything(@TempDir Path dir) {
        Example.Session s = Example.boot("forge", dir);
        // araz:ses, the optional voice channel, is built on a client only with the araz_voice addon
        assertEquals(Set.of(Araz.id("ana")), NetworkRegistry.channels());
        StartChecks.registered(s, ForgeHost::tabContents, ForgeHost.HUD.names(), ForgeHost.KEYS.mappings,
                () -> ForgeHost.openConfigScreen("araz"));
    }
}
