/*
 * Checks that the tracker keeps habits across a restart, and that a house map is built from
 * enclosed air. The first test records a bed, a home and a mining depth in one session, boots
 * again in the same directory and reads them from the observation log. It then moves the clock a
 * day on to see which habits fade. The second test builds a walled box with a door and learns it
 * as a room. It splits the room with a wall, then checks the change, search and hide marks and the
 * log's room and exit counts.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The habits (bed, home, mining depth) and the house map are kept in the tracker. */
class HabitsTest {
    /**
     * The log lines the observation log shows for a known bed, a known home and a mining depth at
     * Y -40.
     */
    private static final String BED = "He knows where your bed is.", HOME = "He knows where your home is.",
            DIG = "You dig at Y -40.";

    @TempDir Path dir;

    @Test
    void bedHomeAndDiggingAreKeptAcrossARestartAndFadeAfterADay() throws Exception {
        Example.Session s = WorldKit.boot("fabric", dir, null);
        // Marking the intro done first means the session starts with the player already past the
        // intro.
        WorldKit.tracker(s).markIntroDone(s.player.getUUID());
        BlockPos bed = new BlockPos(2, 65, 2);
        WorldKit.level(s).setBlock(bed, Blocks.WHITE_BED.defaultBlockState(), Block.UPDATE_ALL);
        s.player.sleepInBed(bed);
        s.tick(1);
        s.player.stopSleeping();
        // With the single tick while asleep, the player has spent 40 ticks since lying down.
        s.tick(39);
        // Thirty breaks at Y -40 along z 20 give a clear digging depth; the break at Y 60 below
        // does not count toward it.
        for (int x = 0; x < 30; x++) s.player.breakBlock(new BlockPos(x, -40, 20)); // underground
        s.player.breakBlock(new BlockPos(0, 60, 20)); // too high to tell the mining depth
        s.tick(1200); // 31 checks spent in the same spot
        s.close();

        // A second boot on the same directory must find the habits saved by the first session.
        s = WorldKit.boot("fabric", dir, null);
        // The bed block is set again in the new session, so the bed stands when the log is read.
        WorldKit.level(s).setBlock(bed, Blocks.WHITE_BED.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(readLog(s).containsAll(List.of(BED, HOME, DIG)));
        // Day 1 at tick 1000, more than a full day after the habits were recorded on day 0.
        WorldKit.level(s).setDayTime(24000 + 1000);
        s.tick(40);
        List<String> log = readLog(s);
        assertTrue(log.contains(BED), "the bed is kept");
        assertFalse(log.contains(HOME) || log.contains(DIG), "home and digging habits fade by a day: " + log);
        s.close();
    }

    @Test
    void theHouseMapKeepsRoomsTheirChangesAndWaysOut() throws Exception {
        Example.Session s = WorldKit.boot("fabric", dir, null);
        ServerLevel level = WorldKit.level(s);
        UUID id = s.player.getUUID();
        WorldKit.tracker(s).markIntroDone(id);
        // Builds stone walls at x and z of -1 and 5 and a stone roof at y 68. This leaves an air
        // box from 0,65,0 to 4,67,4, which is 5 by 3 by 5, or 75 cells.
        for (int x = -1; x <= 5; x++) for (int z = -1; z <= 5; z++) for (int y = 65; y <= 68; y++)
            if (x < 0 || x > 4 || z < 0 || z > 4 || y == 68) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Two door blocks stacked in the east wall at z 2 give the room two openings to the
        // outside.
        level.setBlock(new BlockPos(5, 65, 2), Blocks.OAK_DOOR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(5, 66, 2), Blocks.OAK_DOOR.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos inside = new BlockPos(1, 65, 1);
        // Learning fails before a bed, and so a home, is saved for the player.
        assertFalse(HouseMap.learn(level, id, inside), "no home known yet");
        // The bed is at z 9, outside the house; saving it is what lets learn succeed below.
        Habits.saveBed(WorldKit.tracker(s), id, new BlockPos(2, 65, 9));
        assertFalse(HouseMap.learn(level, id, new BlockPos(9, 65, 9)), "open air is no room");
        assertTrue(HouseMap.learn(level, id, inside));
        // A second point in the same unchanged room returns false, so learn reports only new or
        // changed rooms.
        assertFalse(HouseMap.learn(level, id, new BlockPos(3, 66, 3)), "the same room, unchanged");
        HouseMap.Room room = HouseMap.roomAt(level, id, new BlockPos(4, 67, 4));
        // Bounds 0,65,0 to 4,67,4 and 75 cells match the built box.
        assertEquals(List.of(0, 65, 0, 4, 67, 4, 75), List.of(room.min().getX(), room.min().getY(), room.min().getZ(),
                room.max().getX(), room.max().getY(), room.max().getZ(), room.cells()));
        assertEquals(2, HouseMap.outsideExits(level, id).size(), "both halves of the door lead outside");

        // A stone wall at x 2 cuts the box. The half with the inside point spans x 0 to 1, so it
        // has 2 by 3 by 5, or 30 cells.
        for (int z = 0; z <= 4; z++) for (int y = 65; y <= 67; y++)
            level.setBlock(new BlockPos(2, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(HouseMap.learn(level, id, inside), "a wall went up: the room changed");
        room = HouseMap.roomAt(level, id, inside);
        assertTrue(room.changed());
        HouseMap.markSearched(level, id, room);
        HouseMap.markHide(level, id, inside);
        room = HouseMap.roomAt(level, id, inside);
        // After searching and marking a hide, the room is no longer flagged changed, and it counts
        // one search and one hide over its 30 cells.
        assertEquals(List.of(false, 1, 1, 30), List.of(room.changed(), room.searched(), room.hides(), room.cells()));
        // The half at x 3 to 4 is not yet known, so learning it returns true and the map then
        // holds two rooms.
        assertTrue(HouseMap.learn(level, id, new BlockPos(4, 65, 4)), "the other half is a room of its own");
        assertEquals(2, HouseMap.rooms(level, id).size());
        assertTrue(readLog(s).containsAll(List.of("Rooms mapped: 2", "Ways out known: 2")));
        s.close();
    }

    /**
     * Drains earlier messages first, so the returned chat holds only what using the observation
     * log prints.
     */
    private static List<String> readLog(Example.Session s) {
        s.drain();
        s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.OBSERVATION_LOG));
        s.player.useItem(InteractionHand.MAIN_HAND);
        return WorldKit.chat(s);
    }
}
