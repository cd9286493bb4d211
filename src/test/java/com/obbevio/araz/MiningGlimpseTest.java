/*
 * Checks the mining glimpse on a NeoForge session, where breaking a block can put an Araz in the
 * dark beyond it. Set-up carves an open cave around z 0 and a one-block-wide tunnel at z 20 at y
 * 20. A dig helper places stone and breaks it through the player. The first test shows that the
 * tunnel and a surface block spawn nothing while the cave does. The second shows that a player
 * marked slain gets no glimpse until the mark is cleared.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The mining glimpse, started by NeoForge's block-break event on its stand-in host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MiningGlimpseTest extends HauntHost {

    @BeforeAll
    static void start() throws Exception {
        boot("neoforge");
        // Open cave from x -3 to 14, y 20 to 23 and z -3 to 3.
        fill(lv, new BlockPos(-3, 20, -3), new BlockPos(14, 23, 3), air());
        // Narrow tunnel along x from 0 to 10 at z 20, three blocks high and one wide.
        fill(lv, new BlockPos(0, 20, 20), new BlockPos(10, 22, 20), air());
    }

    /**
     * Stone is set first so that a block is always there to break, even at a spot already dug.
     */
    static BlockPos dig(ServerPlayer p, BlockPos pos) {
        lv.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        p.breakBlock(pos);
        return pos;
    }

    @Test
    @Order(1)
    void breakingIntoAnOpenCaveShowsHimBeyondTheBlock() {
        met(s.player);
        lv.setDayTime(18000);
        // Yaw -90 faces east, along +x, down the tunnel.
        s.player.snapTo(0.5, 20, 20.5, -90, 0);
        s.tick(41);
        dev(true);
        s.tick(105);
        dig(s.player, new BlockPos(5, 20, 20));
        // A block at y 63 is open to the sky, which the test expects to give no glimpse.
        s.player.breakBlock(new BlockPos(0, 63, 40));
        s.tick(1);
        assertTrue(araz().isEmpty(), "neither a narrow tunnel nor a block under the sky");
        s.player.snapTo(0.5, 20, 0.5, -90, 0);
        dig(s.player, new BlockPos(3, 20, 0));
        s.tick(1);
        List<ArazEntity> seen = araz();
        assertEquals(1, seen.size());
        ArazEntity glimpse = seen.get(0);
        // The broken block is at x 3, so x 9 is six blocks further east inside the cave.
        assertEquals(new BlockPos(9, 20, 0), glimpse.blockPosition(), "six blocks beyond the broken block, in the dark");
        assertTrue(glimpse.isCloseVisit() && glimpse.getVictim() == s.player);
        assertTrue(s.drain().contains("sound: araz:mirilti"));
        // Waits up to 400 ticks for the glimpse to leave; reaching root is checked afterward.
        List<String> got = tick(400, glimpse::isRemoved);
        assertTrue(glimpse.isRemoved(), "a glimpse does not stay");
        assertTrue(got.contains("advancement: araz:root"));
    }

    @Test
    @Order(2)
    void aSlainMinerSeesNothingUntilTheSlainMarkIsCleared() {
        ServerPlayer p = s.server.join("Slain", false);
        met(p);
        // The second player stands in the cave at z -0.5, facing east.
        p.snapTo(0.5, 20, -0.5, -90, 0);
        s.tick(41);
        ArazTracker.get(s.server).markSlain(p.getUUID());
        dev(false);
        dev(true);
        s.tick(101);
        dig(p, new BlockPos(3, 20, -1));
        s.tick(1);
        assertTrue(araz().stream().noneMatch(a -> a.getVictim() == p), "a slain player is left alone");
        ArazTracker.get(s.server).clearSlain(p.getUUID());
        // The same spot is dug again after clearing, so the only difference from the first try is
        // the slain mark.
        dig(p, new BlockPos(3, 20, -1));
        s.tick(1);
        assertTrue(araz().stream().anyMatch(a -> a.getVictim() == p && a.isCloseVisit()));
    }
}
