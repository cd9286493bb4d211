/*
 * Two ordered tests on one shared Fabric world set up once in start. A stone box spanning -3..3 by
 * 64..67 is hollowed to air inside -2..2 by 64..66, enclosing the player, and start then calls met
 * and dev(true). Order 1 counts the knocks of the first round and checks that no second round
 * follows unprompted. Order 2 continues in the same world: it places blocks, expects extra rounds,
 * then turns dev off and jumps to morning. The order annotation matters because the second test
 * builds on the state the first leaves behind.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Knocks on the walls around a player who stays enclosed at night, on Fabric's stand-in host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WallKnockTest extends HauntHost {

    @BeforeAll
    static void start() throws Exception {
        boot("fabric", "dogalKarsilasmalar", "false");
        fill(lv, new BlockPos(-3, 64, -3), new BlockPos(3, 67, 3), Blocks.STONE.defaultBlockState());
        fill(lv, new BlockPos(-2, 64, -2), new BlockPos(2, 66, 2), air());
        met(s.player);
        s.tick(41);
        dev(true);
    }

    /**
     * Counts only exact stone-hit sound lines, the sound a knock makes on the stone walls.
     */
    static long knocks(List<String> got) {
        return got.stream().filter(l -> l.equals("sound: minecraft:block.stone.hit")).count();
    }

    @Test
    @Order(1)
    void somethingKnocksOnceANightOnTheWallOfAnEnclosedPlayer() {
        // Ticks up to 300 with the predicate ending the wait once a knock has reached the player,
        // then 60 more so the rest of the round lands in got.
        List<String> got = tick(300, () -> knocks(s.player.received) > 0);
        got.addAll(tick(60, () -> false));
        long first = knocks(got);
        assertTrue(first >= 3 && first <= 4, "three or four knocks: " + got);
        // 900 further ticks without a single knock show the round is not repeated that night.
        assertEquals(0, knocks(tick(900, () -> false)), "one round a night for a player who built nothing");
    }

    @Test
    @Order(2)
    void aPlayerWhoWallsHimselfInTonightHearsMoreRounds() {
        s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.UNFINISHED_STONE_ITEM, 8));
        // Four x positions on two rows use all eight blocks. Each is clicked on the top face at y
        // 63, so it lands at y 64 along the north and south walls inside the box.
        for (int x = -2; x <= 1; x++) {
            s.player.useBlock(new BlockPos(x, 63, -2), Direction.UP);
            s.player.useBlock(new BlockPos(x, 63, 2), Direction.UP);
        }
        assertTrue(s.player.getMainHandItem().isEmpty(), "eight blocks placed");
        // Any sound ending in .hit counts here, not only stone, so knocks on the placed blocks are
        // included.
        long rounds = tick(1300, () -> false).stream().filter(l -> l.startsWith("sound: ") && l.endsWith(".hit")).count();
        // Six or more hits means at least two further rounds of three.
        assertTrue(rounds >= 6, "two more rounds after building: " + rounds);
        dev(false);
        // Jumps to the next day boundary plus 1000 ticks. For example, day time 14000 gives 14000
        // / 24000 + 1 = 1, so the new time is 25000.
        lv.setDayTime((lv.getDayTime() / 24000 + 1) * 24000 + 1000);
        assertEquals(0, tick(800, () -> false).stream().filter(l -> l.endsWith(".hit")).count(), "no knocks by day");
    }
}
