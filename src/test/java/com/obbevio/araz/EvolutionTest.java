/*
 * Each test boots its own Forge session and reads observation counters from the tracker. The first
 * test counts sleeps only after the intro and only outside a cooldown, and checks that POSSESSION
 * unlocks with its one announcement on the third sleep. The second test checks that doors, a
 * healthy animal nearby and a village of at least two villagers are observed, each at most once
 * per cooldown.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the player does is observed, and enough observations unlock an evolution. */
class EvolutionTest {
    private static final String POSSESSION_LINE = "He has watched you sleep. Now he knows the way inside you.";

    @TempDir Path dir;

    @Test
    void sleepingThreeTimesTeachesPossessionOnce() throws Exception {
        Example.Session s = WorldKit.boot("forge", dir, null);
        ArazTracker t = WorldKit.tracker(s);
        UUID id = s.player.getUUID();
        BlockPos bed = new BlockPos(2, 65, 2);
        sleep(s, bed);
        // The first sleep comes before markIntroDone, so it counts nothing.
        assertEquals(0, t.observation(id, "uyku"), "nothing is learned before the intro");
        t.markIntroDone(id);
        for (int night = 1; night <= 3; night++) {
            sleep(s, bed);
            sleep(s, bed); // at once again: inside the cooldown, not counted
            assertEquals(night, t.observation(id, "uyku"));
            assertEquals(night == 3, t.ability(id, Evolution.POSSESSION));
            // The 198 ticks plus one tick inside each of the two sleep calls make 200 ticks per
            // round, enough for the next sleep to count.
            s.tick(198);
        }
        List<String> got = s.drain();
        // The drained output across all three rounds holds the POSSESSION line exactly once, along
        // with a glitch sound.
        assertEquals(1, got.stream().filter(("chat: " + POSSESSION_LINE)::equals).count(), got.toString());
        assertTrue(got.contains("sound: araz:glitch"), got.toString());
        sleep(s, bed);
        // The fourth sleep still counts, but no new announcement follows.
        assertEquals(4, t.observation(id, "uyku"));
        assertFalse(WorldKit.chat(s).contains(POSSESSION_LINE), "an evolution is announced only once");
        s.close();
    }

    @Test
    void doorsHealthyAnimalsAndVillagesAreWatched() throws Exception {
        Example.Session s = WorldKit.boot("forge", dir, null);
        ServerLevel level = WorldKit.level(s);
        ArazTracker t = WorldKit.tracker(s);
        UUID id = s.player.getUUID();
        t.markIntroDone(id);
        BlockPos door = new BlockPos(0, 65, 3);
        level.setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), Block.UPDATE_ALL);
        // The trapdoor is the same lesson as the door, so using it inside the cooldown adds
        // nothing.
        level.setBlock(door.east(), Blocks.OAK_TRAPDOOR.defaultBlockState(), Block.UPDATE_ALL);
        s.player.useBlock(door, Direction.NORTH);
        s.player.useBlock(door.east(), Direction.NORTH); // same lesson, inside the cooldown
        assertEquals(1, t.observation(id, "kapi"));

        Cow cow = add(level, new Cow(EntityTypes.COW, level), 3);
        // The cow at x=3 is set to 4 health, and the villager at x=10 is alone.
        cow.setHealth(4); // a wounded animal teaches nothing
        add(level, new Villager(EntityTypes.VILLAGER, level), 10); // one villager is no village
        s.tick(40);
        assertEquals(0, t.observation(id, "hayvan"));
        assertEquals(0, t.observation(id, "koylu"));
        cow.setHealth(cow.getMaxHealth());
        // A second villager at x=12 makes two, and the cow is healed, so both observations count
        // on the next check.
        add(level, new Villager(EntityTypes.VILLAGER, level), 12);
        s.tick(40);
        assertEquals(1, t.observation(id, "hayvan"));
        assertEquals(1, t.observation(id, "koylu"));
        // 400 more ticks are not enough for the animal lesson to count again.
        s.tick(400);
        assertEquals(1, t.observation(id, "hayvan"), "the animal lesson waits a minute");
        s.close();
    }

    /**
     * Asserts that the bed accepts the player, ticks once, then wakes the player.
     */
    private static void sleep(Example.Session s, BlockPos bed) {
        assertNull(s.player.sleepInBed(bed));
        s.tick(1);
        s.player.stopSleeping();
    }

    /**
     * Places the entity at x, y=65, z=0.5 before adding it to the level.
     */
    private static <T extends Entity> T add(ServerLevel level, T e, double x) {
        e.snapTo(x, 65, 0.5, 0, 0);
        level.addFreshEntity(e);
        return e;
    }
}
