/*
 * Boots under Fabric and checks that voice chat's plugin list holds a VoiceMimic. It then feeds
 * the player's microphone two words and expects VoiceBridge to hold words for that player's UUID.
 */
package com.obbevio.araz.voice;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import com.obbevio.araz.VoiceBridge;
import de.maxhenkel.voicechat.VoicechatHost;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Fabric: voice chat loads VoiceMimic through the "voicechat" entrypoint of fabric.mod.json. */
class VoiceMimicFabricTest {
    @TempDir Path dir;

    @Test
    void voiceChatLoadsThePluginFromTheEntrypoint() {
        Example.Session s = Example.boot("fabric", dir);
        VoicechatHost host = VoicechatHost.get();
        assertTrue(host.plugins.stream().anyMatch(p -> p instanceof VoiceMimic));
        // Two words of 10 voiced frames each; VoiceMimicTest shows that one word alone is not
        // enough for hasWords.
        host.speak(s.player, VoicechatHost.speech(2, 10, 8, 1));
        assertTrue(VoiceBridge.hasWords(s.player.getUUID()));
        s.close();
    }
}
