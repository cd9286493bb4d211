/*
 * Forge tests of the breath key. Holding key.araz.nefes makes BreathControl on the client send
 * BreathPayload, the server's Breath follows, and the nefes HUD layer draws an air bar. Each test
 * boots a session, waits two ticks, drains the output and looks up the key. close releases the key
 * before closing the session so it is not left held.
 */
package com.obbevio.araz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import com.obbevio.araz.Breath;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Forge: the breath key, BreathPayload to the server, and the server's Breath state. */
class ClientBreathTest {
    @TempDir Path dir;
    Example.Session s;
    KeyMapping key;

    @BeforeEach
    void boot() {
        s = Example.boot("forge", dir);
        s.tick(2);
        s.drain();
        key = KeyMapping.get("key.araz.nefes");
    }

    @AfterEach
    void close() {
        key.setDown(false);
        s.close();
    }

    private boolean airBar() {
        // The air bar is recognised by a draw entry ending in D8DCE6.
        return s.client.frame.draws.stream().anyMatch(d -> d.endsWith("D8DCE6"));
    }

    @Test
    void holdingTheKeyHoldsBreathOnBothSidesAndLettingGoExhales() {
        key.setDown(true);
        s.tick(1);
        assertTrue(Breath.isHolding(s.player), "BreathPayload(true) reached the server");
        // Pressing the key plays the inhale sound to the player.
        assertTrue(s.drain().contains("sound: araz:nefes_al"));
        s.tick(20);
        assertTrue(airBar(), "the nefes layer draws the air bar");
        key.setDown(false);
        s.tick(1);
        assertFalse(Breath.isHolding(s.player));
        assertTrue(s.drain().contains("sound: araz:nefes_ver"));
        // The gasp would show up in the level's sound log; an exhale with air to spare must add
        // none.
        assertFalse(s.player.level().sounds.stream().anyMatch(l -> l.startsWith("araz:nefes_kesik")), "a calm exhale makes no noise");
        // 120 ticks let the air refill before a fresh frame is rendered.
        s.tick(120);
        s.client.renderFrame();
        assertEquals(List.of(), s.client.frame.draws, "the layer draws nothing once the air is back");
    }

    @Test
    void runningOutOfAirGaspsAloudAndWaitsBeforeTheNextBreath() {
        key.setDown(true);
        // Still held after 138 ticks and released within 5 more, so the air runs out between those
        // two points.
        s.tick(138);
        assertTrue(BreathControl.isHolding());
        s.tick(5);
        assertFalse(BreathControl.isHolding());
        assertFalse(Breath.isHolding(s.player));
        // Rounded coordinates, with eye height for y, form the position suffix of the sound log
        // entry.
        String at = Math.round(s.player.getX()) + " " + Math.round(s.player.getEyeY()) + " " + Math.round(s.player.getZ());
        assertTrue(s.player.level().sounds.contains("araz:nefes_kesik @ " + at), "the gasp is a noise at the player: " + s.player.level().sounds);
        // No breath 55 ticks after the gasp, but one 10 ticks later, so the cooldown ends between
        // 55 and 65 ticks.
        s.tick(55);
        assertFalse(Breath.isHolding(s.player), "no new breath during the cooldown although the key is still down");
        s.tick(10);
        assertTrue(Breath.isHolding(s.player));
    }

    @Test
    void theKeyIsIgnoredWhileAScreenIsOpen() {
        // An anonymous Screen subclass, only so that some screen is open.
        s.client.gui.setScreen(new Screen(Component.literal("pause")) {});
        key.setDown(true);
        s.tick(5);
        assertFalse(BreathControl.isHolding());
        assertFalse(Breath.isHolding(s.player));
    }
}
