/*
 * Two NeoForge tests of the voice channel. The first shows that actions are pushed only after the
 * client sends the hello payload; the second shows that the lights-out intent is gated by an open
 * status and a cooldown. Each test boots its own session into s, which close tears down
 * afterwards. lightsOut places a torch, waits, sends the intent and reports whether the torch was
 * removed.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import com.obbevio.araz.platform.ClientPlatform;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On NeoForge: the voice addon's hello, status and action pushes, and voice intents. */
class VoiceAddonTest {
    @TempDir Path dir;
    Example.Session s;

    @AfterEach
    void close() {
        s.close();
    }

    /**
     * Prefix matching lets assertions ignore the payload fields that follow.
     */
    static boolean has(List<String> lines, String start) {
        return lines.stream().anyMatch(l -> l.startsWith(start));
    }

    /** A torch burns beside the player for a while, then the client asks Araz to put out the lights. */
    boolean lightsOut() {
        // Two blocks east of the player; flag 3 on setBlock updates neighbours and sends the
        // change to clients.
        BlockPos torch = s.player.blockPosition().offset(2, 0, 0);
        s.player.level().setBlock(torch, Blocks.TORCH.defaultBlockState(), 3);
        // Every call advances game time by these 101 ticks, which the second test counts toward
        // the cooldown.
        s.tick(101);
        ClientPlatform.I.sendToServer(new VoiceIntentPayload(VoiceIntentPayload.LIGHTS));
        // The intent counts as carried out when the torch position has become air.
        return s.player.level().getBlockState(torch).isAir();
    }

    @Test
    void helloMarksTheAddonAndIntentsReachTheHaunt() {
        s = Example.boot("neoforge", dir);
        List<String> joined = s.drain();
        assertTrue(has(joined, "payload: araz:durum ArazStatusPayload[status=0"), "status pushed on join: " + joined);
        s.tick(40);
        // Before the hello the client is treated as lacking the addon, so 40 ticks bring no action
        // pushes.
        assertFalse(has(s.drain(), "payload: araz:eylem"), "no actions for a client without the addon");

        // The hello itself triggers an immediate status and action push, both found in the same
        // drain.
        ClientPlatform.I.sendToServer(ArazVoiceHelloPayload.INSTANCE);
        List<String> greeted = s.drain();
        assertTrue(has(greeted, "payload: araz:durum") && has(greeted, "payload: araz:eylem"), greeted.toString());

        ArazTracker.get(s.server).markIntroDone(s.player.getUUID());
        s.tick(40);
        assertTrue(has(s.drain(), "payload: araz:durum ArazStatusPayload[status=1"), "the open status pushed on the 40-tick beat");
        assertTrue(lightsOut());
        List<String> after = s.drain();
        assertTrue(has(after, "sound: araz:sondurme") && has(after, "payload: araz:eylem"), after.toString());
    }

    @Test
    void intentsWaitForAnOpenStatusAndTheirCooldown() {
        s = Example.boot("neoforge", dir);
        // Fails while the intro is not done, because the status is not yet open.
        assertFalse(lightsOut(), "status locked before the intro");
        ArazTracker.get(s.server).markIntroDone(s.player.getUUID());
        assertTrue(lightsOut());
        // A second call right after a success still falls inside the 45 second cooldown.
        assertFalse(lightsOut(), "45 s cooldown");
        ClientPlatform.I.sendToServer(ArazVoiceHelloPayload.INSTANCE);
        // Accepts a lights value from 30 to 45. About 101 ticks, roughly 5 seconds, have passed
        // since the success, so around 40 seconds should remain.
        assertTrue(s.drain().stream().anyMatch(l -> l.matches("payload: araz:eylem .*lights=(3\\d|4[0-5])\\]")), "cooldown shown to the addon");
        // Elapsed since the success: 101 ticks from the failed call, plus 700, plus the 101 inside
        // the next lightsOut, gives 902 ticks, just past 45 seconds.
        s.tick(700);
        assertTrue(lightsOut(), "free again after the cooldown");
        assertFalse(lightsOut());
        // The monsterdev command switches to dev mode, so a call straight after a success goes
        // through.
        s.command("monsterdev");
        assertTrue(lightsOut(), "dev mode skips the cooldown");
    }
}
