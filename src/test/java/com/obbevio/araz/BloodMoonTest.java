/*
 * Shares one NeoForge host across ordered tests, booted with dev mode on. The first test unlocks
 * POSSESSION, waits for the moon to rise, and turns dev mode off to check the full stage and a
 * forced encounter. It then jumps to the next morning and checks the setting. The second test
 * joins three players who each lack a different requirement, and checks that the roll happens once
 * per night.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The blood moon, on NeoForge's stand-in host; three sleeps ("uyku") unlock POSSESSION, which it needs. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BloodMoonTest extends HauntHost {
    /**
     * Exact chat lines, matched against each player's received output.
     */
    static final String RISES = "chat: " + text("araz.kanli_ay.basladi"), SETS = "chat: " + text("araz.kanli_ay.bitti");

    @BeforeAll
    static void start() throws Exception {
        boot("neoforge");
        dev(true);
    }

    @Test
    @Order(1)
    void itRisesAtNightWithAHuntAndSetsAtDawnWithItsAdvancement() {
        possessionUnlocked(s.player);
        List<String> got = tick(200, () -> s.player.received.contains(RISES));
        assertTrue(got.contains("payload: araz:kanli_ay BloodMoonPayload[active=true]"));
        assertTrue(got.contains(RISES));
        assertTrue(BloodMoon.isActive(s.player));
        // Dev mode is off here, so the stage and encounter checks come from the blood moon alone.
        dev(false);
        assertEquals(3, HauntManager.stage(lv, s.player), "full stage under the blood moon");
        tick(200, () -> !araz().isEmpty(), stare(false));
        assertFalse(araz().isEmpty(), "an encounter is forced");
        // 24000 + 1000 is tick 1000 of the next day, past dawn.
        lv.setDayTime(24000 + 1000);
        got = tick(40, () -> s.player.received.contains(SETS));
        // Only blood-moon lines pass the filter, so the order payload, advancement, chat is
        // checked exactly.
        assertEquals(List.of("payload: araz:kanli_ay BloodMoonPayload[active=false]", "advancement: araz:kanli_ay", SETS),
                got.stream().filter(l -> l.contains("kanli_ay") || l.equals(SETS)).toList());
        assertFalse(BloodMoon.isActive(s.player));
        dev(true);
    }

    @Test
    @Order(2)
    void itNeedsPossessionAndAFinishedIntroAndRisesOnceANight() {
        // 2 × 24000 + 13000 puts the world at tick 13000 of day 2, at night.
        lv.setDayTime(2 * 24000 + 13000);
        ServerPlayer hunted = s.server.join("Hunted", false), calm = s.server.join("Calm", false), fresh = s.server.join("Fresh", false);
        possessionUnlocked(hunted);
        met(calm);
        // Fresh has the POSSESSION observation counter at 3 but no finished intro; calm has met
        // Araz but has no counter.
        ArazTracker.get(s.server).writeCustomCounter(fresh.getUUID(), Evolution.POSSESSION.observation(), 3);
        s.tick(80);
        assertTrue(hunted.received.contains(RISES));
        assertFalse(calm.received.contains(RISES), "not before POSSESSION is unlocked");
        assertFalse(fresh.received.contains(RISES), "not before the intro");
        s.server.leave(hunted);
        assertFalse(hunted.received.contains(SETS), "leaving forgets it without the dawn line");
        // Rejoining under the same name during the same night must not roll again.
        ServerPlayer back = s.server.join("Hunted", false);
        s.tick(80);
        assertFalse(back.received.contains(RISES), "the night was already rolled");
        lv.setDayTime(3 * 24000 + 13000);
        s.tick(80);
        assertTrue(back.received.contains(RISES), "the next night rolls again");
    }
}
