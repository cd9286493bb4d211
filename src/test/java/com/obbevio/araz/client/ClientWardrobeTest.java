/*
 * A Fabric test of the wardrobe scene. It places a wardrobe three blocks north of the player and
 * uses it from the south, then follows the scene by ticks. After 7 ticks the player has glided
 * partway; after 16 the player stands at the wardrobe's centre turned 180 degrees; after 28 the
 * doors have shut and the shutter draws. Attack clicks are counted before entering, inside, and
 * after sneaking out.
 */
package com.obbevio.araz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import com.obbevio.araz.Araz;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Fabric: the wardrobe scene moves the player in, the shutter shows while the doors are shut, clicks are swallowed inside. */
class ClientWardrobeTest {
    @TempDir Path dir;

    private static boolean shutter(Example.Session s) {
        // The shutter is recognised by a draw entry ending in 0A0806.
        return s.client.frame.draws.stream().anyMatch(d -> d.endsWith("0A0806"));
    }

    private static int attackOnce(Example.Session s) {
        // One click of key.attack plus one tick: the result is 1 if the attack went through and 0
        // if it was swallowed.
        int before = s.client.attacks;
        KeyMapping.get("key.attack").click();
        s.tick(1);
        return s.client.attacks - before;
    }

    @Test
    void wardrobeSceneShutterAndSwallowedAttackClicks() {
        Example.Session s = Example.boot("fabric", dir);
        s.tick(2);
        BlockPos wardrobe = s.player.blockPosition().offset(0, 0, -3);
        s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.WARDROBE.asItem()));
        // Clicking the top face of the block below places the wardrobe at the target position.
        s.player.useBlock(wardrobe.below(), Direction.UP);
        s.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        float startYaw = s.player.getYRot();
        assertEquals(1, attackOnce(s), "outside a wardrobe an attack click goes through");

        // Uses the wardrobe's south face, the side toward the player.
        s.player.useBlock(wardrobe, Direction.SOUTH);
        assertTrue(s.drain().stream().anyMatch(l -> l.startsWith("payload: araz:dolap_sahnesi")));
        s.tick(7);
        double z = s.player.getZ();
        // A z below 0.3 but still above the wardrobe's centre shows the player is only partway
        // there after 7 ticks.
        assertTrue(z < 0.3 && z > wardrobe.getZ() + 0.5, "the scene glides the player towards the wardrobe: z=" + z);
        s.tick(9);
        assertEquals(wardrobe.getZ() + 0.5, s.player.getZ(), 1e-6);
        // Facing out means the yaw has changed by exactly 180 degrees from the start.
        assertEquals(180.0F, Math.abs(s.player.getYRot() - startYaw), 1e-3, "the player ends turned round, facing out");
        assertFalse(shutter(s), "no shutter while the doors are still open");

        s.tick(12);
        assertTrue(shutter(s), "the shutter overlay draws once the doors shut");
        assertEquals(0, attackOnce(s), "inside, attack clicks are swallowed");

        // Sneaking for a single tick is enough to leave the wardrobe.
        s.player.setShiftKeyDown(true);
        s.tick(1);
        s.player.setShiftKeyDown(false);
        s.tick(20);
        assertFalse(shutter(s), "the shutter fades after sneaking out");
        assertEquals(1, attackOnce(s));
        s.close();
    }
}
