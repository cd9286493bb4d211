/*
 * Runs the haunting loop by ticking a Fabric session booted through HauntHost, a seed-7 world set
 * to night. The tests run in a fixed order and share one session, so each changes dev mode, day
 * time and players for itself. The order is: a full first night from distant watches to
 * encounters; night counting and stages; a bed visit; then creative hints and welcome-back
 * messages. Each extra player joins by name and leaves at the end of its test.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** HauntManager's main loop, run by the level ticks of Fabric's stand-in host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HauntLoopTest extends HauntHost {

    @BeforeAll
    static void start() throws Exception {
        boot("fabric");
    }

    @Test
    @Order(1)
    void aNightGoesFromDistantWatchesThroughTheIntroToEncountersThatEndInRoot() {
        s.tick(41);
        dev(true);
        List<String> order = new ArrayList<>();
        // Ticks up to 4000 times, stopping once an encounter has been seen and no Araz remains.
        // Each tick records Araz kinds in the order they first appear and checks their distance
        // from the player.
        List<String> got = tick(4000, () -> order.contains("encounter") && araz().isEmpty(), () -> {
            for (ArazEntity a : araz()) {
                String kind = a.isDistantWatch() ? "distant" : a.isIntroVisit() ? "intro" : "encounter";
                if (!order.contains(kind)) order.add(kind);
                // Distant watchers must stay beyond 40 blocks, and any other kind must be within
                // 48.
                if (a.isDistantWatch()) assertTrue(a.distanceTo(s.player) > 40, "a distant watcher stands far off");
                else assertTrue(a.distanceTo(s.player) < 48, "an encounter comes near");
            }
            // Looking at the first live Araz sends a distant watcher away and lets a nearer visit
            // end.
            stare(true).run();
        });
        assertEquals(List.of("distant", "intro", "encounter"), order);
        // The meeting line's position splits the received messages into before and after the
        // meeting.
        int met = got.indexOf("payload: araz:soz ArazSpeechPayload[key=araz.soz.tanisma]");
        assertTrue(met > 0, "the intro ends in the meeting line");
        assertTrue(got.indexOf("advancement: araz:root") > met, "araz:root comes when the intro encounter ends");
        assertTrue(got.stream().anyMatch(l -> l.startsWith("chat: Someone left a camp at ")), "Camp.giveHint follows the intro");
        assertTrue(got.contains("payload: araz:jumpscare JumpscarePayload[]"));
        // Only messages before the meeting are searched for phantom sounds.
        assertTrue(got.subList(0, met).stream().anyMatch(l -> l.matches("sound: (araz:garip_disari|araz:kikirdama|minecraft:block.grass.step"
                + "|minecraft:block.wood.break)")), "phantom sounds before they meet");
        assertTrue(ArazTracker.get(s.server).isIntroDone(s.player.getUUID()));
    }

    @Test
    @Order(2)
    void stagesFollowTheNightsCountedAfterTheIntro() {
        // Dev mode off makes the stage depend on the counted nights.
        dev(false);
        ServerPlayer p = s.server.join("Counter", false), fresh = s.server.join("Fresh", false), slain = s.server.join("Slain", false);
        met(p);
        met(slain);
        ArazTracker t = ArazTracker.get(s.server);
        t.markSlain(slain.getUUID());
        // Day 10 at tick 6000 is midday, so ticking here must not count a night.
        lv.setDayTime(10 * 24000 + 6000);
        s.tick(40);
        assertEquals(0, t.nights(p.getUUID()), "a day is not a night");
        // Expected stage after each night: nights 1 and 2 give stage 1, nights 3 and 4 give stage
        // 2, nights 5 and 6 give stage 3.
        int[] stages = {1, 1, 2, 2, 3, 3};
        for (int n = 0; n < 6; n++) {
            // Each step jumps to tick 13000 of the next day, so each of the six loops is a new
            // night.
            lv.setDayTime((11 + n) * 24000 + 13000);
            s.tick(80);
            assertEquals(n + 1, t.nights(p.getUUID()), "one count per night");
            assertEquals(stages[n], HauntManager.stage(lv, p));
        }
        assertEquals(0, t.nights(fresh.getUUID()), "nights count only after the intro");
        assertEquals(0, t.nights(slain.getUUID()), "a slain player is not haunted");
        dev(true);
        // With dev mode on, a player with zero nights and no intro is still at stage 3.
        assertEquals(3, HauntManager.stage(lv, fresh), "dev mode skips the night count");
        for (ServerPlayer q : List.of(p, fresh, slain)) s.server.leave(q);
    }

    @Test
    @Order(3)
    void aSleeperFindsHimAtTheFootOfTheBed() {
        dev(true);
        lv.setDayTime(20 * 24000 + 14000);
        ServerPlayer p = s.server.join("Dreamer", false);
        met(p);
        p.snapTo(40.5, 64, 0.5, 0, 0);
        // Head at 40,64,1 facing south with the foot at 40,64,0, next to the player at
        // 40.5,64,0.5.
        BlockPos head = new BlockPos(40, 64, 1);
        lv.setBlockAndUpdate(head, Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD));
        lv.setBlockAndUpdate(head.north(), Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT));
        // The test requires sleepInBed to return null before waiting for a visit.
        assertNull(p.sleepInBed(head));
        tick(200, () -> araz().stream().anyMatch(a -> a.getVictim() == p));
        ArazEntity dusk = araz().stream().filter(a -> a.getVictim() == p).findFirst().orElseThrow();
        assertFalse(dusk.isBedVisit(), "the bed is his home now: first he watches it from outside");
        // Squared distance above 64 puts the first visitor more than 8 blocks from the bed head.
        assertTrue(dusk.distanceToSqr(head.getX(), 64, head.getZ()) > 8 * 8);
        // Looking at the watcher each tick, for up to 300 ticks, until a bed visit for this player
        // appears.
        tick(300, () -> araz().stream().anyMatch(a -> a.getVictim() == p && a.isBedVisit()), () -> look(p, dusk));
        ArazEntity visitor = araz().stream().filter(a -> a.getVictim() == p).findFirst().orElseThrow();
        assertTrue(visitor.isBedVisit() && dusk.isRemoved());
        // The foot is at z 0, so -1 is one block past it, away from the head.
        assertEquals(new BlockPos(40, 64, -1), visitor.blockPosition(), "he stands beyond the foot of the bed");
        s.server.leave(p);
    }

    @Test
    @Order(4)
    void creativePlayersGetOneHintAndLongAbsencesAWelcomeBack() {
        dev(false);
        lv.setDayTime(30 * 24000 + 13000);
        ServerPlayer builder = s.server.join("Builder", false), away = s.server.join("Wanderer", false), recent = s.server.join("Regular", false);
        builder.setGameMode(GameType.CREATIVE);
        // The creative player is put 300 blocks west, away from the other two.
        builder.snapTo(-300.5, 64, 0.5, 0, 0);
        // Wall-clock seconds, the unit the last-seen times below are written in.
        long now = System.currentTimeMillis() / 1000;
        for (ServerPlayer p : List.of(away, recent)) met(p);
        // Last seen four days ago must bring the welcome-back line; one day ago, below, must not.
        ArazTracker.get(s.server).writeLastSeen(away.getUUID(), now - 4 * 24 * 3600);
        ArazTracker.get(s.server).writeLastSeen(recent.getUUID(), now - 24 * 3600);
        s.tick(200);
        // Exactly one creative hint over 200 ticks.
        assertEquals(1, builder.received.stream().filter(l -> l.equals("chat: " + text("araz.ipucu.yaratici"))).count());
        assertFalse(HauntManager.isActivelyHaunted(builder.getUUID()));
        assertTrue(away.received.contains("chat: " + text("araz.bekledim")));
        assertFalse(recent.received.contains("chat: " + text("araz.bekledim")), "one day away is not long");
        for (ServerPlayer p : List.of(builder, away, recent)) s.server.leave(p);
    }
}
