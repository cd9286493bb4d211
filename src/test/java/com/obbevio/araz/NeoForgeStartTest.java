/*
 * Boots a NeoForge session and checks that startup registered everything. The set of registered
 * network channels must exactly equal the union of the TO_CLIENT and TO_SERVER channels, so an
 * extra or a missing registration fails; StartChecks.registered then checks the tabs, HUD, keys
 * and config screen.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import araz.host.Example;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.neoforged.fml.NeoForgeHost;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeStartTest {
    @Test
    void neoForgeModClassRegistersEverything(@TempDir Path dir) {
        Example.Session s = Example.boot("neoforge", dir);
        assertEquals(Stream.concat(StartChecks.TO_CLIENT.stream(), StartChecks.TO_SERVER.stream()).map(t -> t.channel())
                .collect(Collectors.toSet()), NetworkRegistry.channels());
        StartChecks.registered(s, NeoForgeHost::tabContents, NeoForgeHost.HUD.keySet(), NeoForgeHost.KEYS.mappings,
                () -> NeoForgeHost.openConfigScreen("araz"));
    }
}
