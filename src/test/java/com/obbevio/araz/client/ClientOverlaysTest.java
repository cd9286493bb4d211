/*
 * NeoForge tests of the six HUD layers, read through the draw log of the latest client frame.
 * Payloads are sent server-side through Platform.I and take effect on the client after ticking.
 * Assertions match draw entries by substrings such as fill rectangles and colour tails. The second
 * test also checks that disconnecting clears every layer, even with possession on and breath just
 * held.
 */
package com.obbevio.araz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import com.obbevio.araz.BloodMoonPayload;
import com.obbevio.araz.JumpscarePayload;
import com.obbevio.araz.PossessionPayload;
import com.obbevio.araz.SealPayload;
import com.obbevio.araz.platform.Platform;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On NeoForge: the HUD layers, the payloads that switch them, and the reset on leaving the world. */
class ClientOverlaysTest {
    @TempDir Path dir;
    Example.Session s;

    @BeforeEach
    void boot() {
        s = Example.boot("neoforge", dir);
        s.tick(2);
        s.drain();
    }

    @AfterEach
    void close() {
        s.close();
    }

    private List<String> draws() {
        // The tests read this right after s.tick as well as after renderFrame.
        return s.client.frame.draws;
    }

    private boolean drawn(String part) {
        return draws().stream().anyMatch(d -> d.contains(part));
    }

    @Test
    void possessionAndBloodMoonPayloadsTurnTheirLayersOnAndOff() {
        assertEquals(List.of(), draws(), "all six layers draw nothing while their state is off");
        Platform.I.sendToPlayer(s.player, new PossessionPayload(true));
        Platform.I.sendToPlayer(s.player, new BloodMoonPayload(true));
        s.tick(45);
        assertTrue(drawn("06030A"), "possession darkens the edges");
        // A fill from 0,0 to 427,240, with the exact colour string that is reached only at full
        // strength after 45 ticks.
        assertTrue(drawn("fill 0 0 427 240 #2E960C0E"), "the blood moon tints the whole screen at full strength");
        assertTrue(s.client.getSoundManager().stopped.contains("* MUSIC"), "the blood moon silences music");
        Platform.I.sendToPlayer(s.player, new PossessionPayload(false));
        Platform.I.sendToPlayer(s.player, new BloodMoonPayload(false));
        s.tick(10);
        // Both tints are still drawn 10 ticks after switching off and gone 35 ticks later, so each
        // fade ends between 10 and 45 ticks.
        assertTrue(drawn("06030A") && drawn("960C0E"), "both fade out rather than vanish");
        s.tick(35);
        assertEquals(List.of(), draws());
    }

    @Test
    void jumpscareAndSealPayloadsShowAndLeavingTheWorldClearsTheHud() {
        Platform.I.sendToPlayer(s.player, JumpscarePayload.INSTANCE);
        Platform.I.sendToPlayer(s.player, SealPayload.INSTANCE);
        s.tick(1);
        List<String> got = s.drain();
        assertTrue(got.contains("sound: araz:jumpscare"), got::toString);
        assertTrue(got.contains("activation: araz:araz_nisanesi"), "the seal plays the item activation: " + got);
        assertTrue(drawn("blit araz:textures/entity/jumpscare_yuz.png"));
        // The pixel at 427,240, masked to RGB, must be white; the message calls it the screen
        // centre.
        assertEquals(0xFFFFFF, s.client.frame.image.getRGB(427, 240) & 0xFFFFFF, "the face covers the screen centre");
        assertTrue(drawn("fill 0 0 427 24 #"), "the jumpscare spikes fear: vignette bars");
        s.tick(40);
        // After 40 ticks the 18-tick face is gone, while the vignette bars remain.
        assertFalse(drawn("jumpscare_yuz"), "the face is gone after its 18 ticks");
        assertTrue(drawn("fill 0 0 427 24 #"), "fear lingers");
        Platform.I.sendToPlayer(s.player, new PossessionPayload(true));
        // Holding the key for 5 ticks makes breath state active before the disconnect.
        KeyMapping.get("key.araz.nefes").setDown(true);
        s.tick(5);
        KeyMapping.get("key.araz.nefes").setDown(false);
        // One frame rendered straight after the disconnect must be empty, so the reset comes from
        // leaving the world and not from a fade.
        s.client.disconnect();
        s.client.renderFrame();
        assertEquals(List.of(), draws(), "leaving the world resets fear, breath and every overlay");
    }
}
