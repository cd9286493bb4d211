/*
 * Boots a session, marks the intro done and reads the camp coordinates from the chat hint with a
 * regex. It checks their horizontal distance from the origin and their height of 65. Moving 60
 * blocks away builds the camp, with an unlit soul campfire and a filled chest, but gives no
 * greeting. Moving to 5,3 blocks off gives the arrival line exactly once.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The abandoned camp lies 180-320 blocks out, is built when a player comes near and greets on arrival. */
class CampTest {
    private static final String ARRIVED = "You found the abandoned camp. Whoever stayed here left in a hurry.";

    @TempDir Path dir;

    @Test
    void theHintedCampIsBuiltWhenNearAndGreetsOnce() throws Exception {
        Example.Session s = WorldKit.boot("forge", dir, null);
        ServerLevel level = WorldKit.level(s);
        ArazTracker t = WorldKit.tracker(s);
        t.markIntroDone(s.player.getUUID());
        s.tick(40);
        List<String> chat = WorldKit.chat(s);
        Matcher m = Pattern.compile("Someone left a camp at (-?\\d+), (-?\\d+), (-?\\d+)\\. Go and see what they left behind\\.")
                .matcher(String.join("\n", chat));
        assertTrue(m.find(), chat.toString());
        BlockPos camp = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        // Horizontal distance from the origin, computed in double; for example a camp at (180, 65,
        // 240) lies 300 blocks out and passes.
        double far = Math.sqrt(camp.getX() * (double) camp.getX() + camp.getZ() * (double) camp.getZ());
        assertTrue(far >= 180 && far < 320 && camp.getY() == 65, camp.toString());
        s.tick(40);
        // An empty chat after 40 more ticks shows the hint was not repeated.
        assertEquals(List.of(), WorldKit.chat(s), "the hint is given once");
        assertFalse(t.campBuilt(), "not built while nobody is near");

        // Sixty blocks east is close enough to build the camp but not to count as arriving.
        WorldKit.moveTo(s, camp.offset(60, 0, 0));
        s.tick(40);
        assertTrue(t.campBuilt());
        assertTrue(level.getBlockState(camp).is(Blocks.SOUL_CAMPFIRE));
        assertFalse(level.getBlockState(camp).getValue(CampfireBlock.LIT));
        Container chest = (Container) level.getBlockEntity(camp.offset(-1, 0, -2));
        // Chest slots print as "count id"; slots 2 and 4 hold the fixed loot.
        assertEquals("3 araz:bozuk_kayit", chest.getItem(2).toString());
        assertEquals("1 araz:gozlem_defteri", chest.getItem(4).toString());
        assertFalse(WorldKit.chat(s).contains(ARRIVED), "60 blocks away is not there yet");

        WorldKit.moveTo(s, camp.offset(5, 0, 3));
        s.tick(40);
        assertEquals(List.of(ARRIVED), WorldKit.chat(s));
        s.tick(40);
        assertEquals(List.of(), WorldKit.chat(s), "the arrival is told once");
        s.close();
    }
}
