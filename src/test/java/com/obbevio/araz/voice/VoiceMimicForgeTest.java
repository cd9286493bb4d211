/*
 * Runs under Forge: VoiceMimic must be registered and must record two spoken words, as on Fabric.
 * The network side must register the araz:ana channel but not araz:ses. A voice hello sent from
 * the client must then bring the player no araz:durum or araz:eylem payload within 80 ticks.
 */
package com.obbevio.araz.voice;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import com.obbevio.araz.ArazVoiceHelloPayload;
import com.obbevio.araz.VoiceBridge;
import com.obbevio.araz.platform.ClientPlatform;
import de.maxhenkel.voicechat.VoicechatHost;
import java.nio.file.Path;
import net.minecraft.resources.Identifier;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Forge: VoiceMimic found through @ForgeVoicechatPlugin; without araz_voice a client builds no araz:ses. */
class VoiceMimicForgeTest {
    @TempDir Path dir;

    @Test
    void thePluginRecordsAndTheVoiceChannelNeedsTheAddon() {
        Example.Session s = Example.boot("forge", dir);
        VoicechatHost host = VoicechatHost.get();
        assertTrue(host.plugins.stream().anyMatch(p -> p instanceof VoiceMimic));
        host.speak(s.player, VoicechatHost.speech(2, 10, 8, 1));
        assertTrue(VoiceBridge.hasWords(s.player.getUUID()));

        assertTrue(NetworkRegistry.channels().contains(Identifier.fromNamespaceAndPath("araz", "ana")));
        assertFalse(NetworkRegistry.channels().contains(Identifier.fromNamespaceAndPath("araz", "ses")));
        ClientPlatform.I.sendToServer(ArazVoiceHelloPayload.INSTANCE);
        s.tick(80);
        // No earlier drain runs in this test, so the lines checked are everything the player
        // received since boot.
        assertTrue(s.drain().stream().noneMatch(l -> l.startsWith("payload: araz:durum") || l.startsWith("payload: araz:eylem")));
        s.close();
    }
}
