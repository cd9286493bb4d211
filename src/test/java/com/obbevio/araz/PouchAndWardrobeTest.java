/*
 * Tests two NeoForge items on one session, booted once with the hafifMod setting on. The Rattle
 * Pouch is thrown and then rattles for any Araz in range. The wardrobe opens with animated door
 * displays, holds the player and lets him out. Both tests share the session, world and player, and
 * each places him with ItemHost.place before its scenario.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On NeoForge: the Rattle Pouch lure and hiding in the wardrobe. Light mode keeps summoned Araz watching. */
class PouchAndWardrobeTest {
    @TempDir static Path dir;
    static Example.Session s;

    @BeforeAll
    static void boot() { s = ItemHost.boot("neoforge", dir, "hafifMod", true); }

    @AfterAll
    static void close() { s.close(); }

    /**
     * Summons an Araz at x 64 0.5 by command and finds it again by its exact X, so each call needs
     * a distinct x within 100 blocks of the player's box.
     */
    static ArazEntity summon(double x) {
        assertEquals(1, s.command("summon araz:araz " + x + " 64 0.5"));
        return s.player.level().getEntitiesOfClass(ArazEntity.class, s.player.getBoundingBox().inflate(100), a -> a.getX() == x).get(0);
    }

    @Test
    void thrownPouchRattlesForNearbyArazThenDespawns() {
        ServerPlayer p = s.player;
        ItemHost.place(p, 0.5, 64, 0.5, 0);
        // near is 30 blocks from the throw point and far is 60, one on each side of the 40-block
        // hearing range.
        ArazEntity near = summon(30.5), far = summon(60.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.RATTLE_POUCH, 2));
        assertEquals(InteractionResult.SUCCESS, p.useItem(InteractionHand.MAIN_HAND));
        assertEquals(1, p.getMainHandItem().getCount(), "one pouch is used up");
        ItemEntity pouch = p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3)).get(0);
        assertTrue(pouch.getItem().is(Araz.RATTLE_POUCH));
        s.drain();
        s.tick(25);
        Vec3 heard = near.heardSoundAfter(0);
        assertNotNull(heard, "an Araz within 40 blocks hears the rattle");
        assertTrue(heard.distanceTo(pouch.position()) < 0.01);
        assertNull(far.heardSoundAfter(0), "one 60 blocks off does not");
        s.tick(180);
        assertTrue(pouch.isRemoved(), "the pouch despawns after 200 ticks");
        // Counts the rattle sounds in all output since the drain before the first tick, over 25 +
        // 180 = 205 ticks.
        assertEquals(9, s.drain().stream().filter("sound: araz:tikirti"::equals).count(), "one rattle a second once landed");
        assertEquals(1, p.getInventory().getSelectedItem().getCount(), "the thrown pouch is not picked up again");
    }

    /**
     * Collects the wardrobe's door BlockDisplays at 3 64 0 by their entity tag, in the order
     * getAllEntities yields them; the test expects the left hinge first.
     */
    static List<Display.BlockDisplay> doors(ServerLevel level) {
        List<Display.BlockDisplay> out = new ArrayList<>();
        for (Entity e : level.getAllEntities()) if (e instanceof Display.BlockDisplay d && d.entityTags().contains("araz_k_3_64_0")) out.add(d);
        return out;
    }

    /** The yaw, in degrees, of a door display's Y-axis rotation. */
    static double yaw(Display d) { return Math.toDegrees(2 * Math.atan2(d.leftRotation[1], d.leftRotation[3])); }

    /**
     * Gives the signed turn between two angles, folded into [-180, 180] by IEEEremainder; for
     * example, from 350 to 90 gives 100 rather than -260.
     */
    static double turn(double from, double to) { return Math.IEEEremainder(to - from, 360); }

    @Test
    void wardrobeOpensTakesThePlayerInAndLetsHimOutOnSneak() {
        ServerPlayer p = s.player;
        ServerLevel level = p.level();
        BlockPos w = new BlockPos(3, 64, 0);
        // Yaw 270 faces east, toward the wardrobe spot at x 3, so the wardrobe is placed with its
        // WEST front toward the player.
        ItemHost.place(p, 1.5, 64, 0.5, 270);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.WARDROBE_ITEM));
        // Using the item on the top face of the block below w places the wardrobe at w.
        p.useBlock(w.below(), Direction.UP);
        assertEquals(Direction.WEST, level.getBlockState(w).getValue(WardrobeBlock.FACING), "placed facing the player");
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        s.drain();

        p.setShiftKeyDown(true);
        p.useBlock(w, Direction.WEST);
        p.setShiftKeyDown(false);
        assertFalse(level.getBlockState(w).getValue(WardrobeBlock.OPEN), "a sneaking use does not enter");

        assertEquals(InteractionResult.SUCCESS, p.useBlock(w, Direction.WEST));
        assertTrue(level.getBlockState(w).getValue(WardrobeBlock.OPEN));
        // facing=4 is WEST's 3D data value in Direction, and pos is the block position packed by
        // asLong.
        assertTrue(s.drain().contains("payload: araz:dolap_sahnesi WardrobeScenePayload[pos=" + w.asLong() + ", facing=4]"));
        List<Display.BlockDisplay> d = doors(level);
        BlockState door = Araz.WARDROBE_DOOR.defaultBlockState();
        assertEquals(List.of(door.setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.LEFT), door.setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.RIGHT)),
                d.stream().map(Display.BlockDisplay::getBlockState).toList(), "two door displays, one per hinge");
        // The closed yaws are taken before the first tick, so each door's swing is measured as a
        // turn from its own starting angle.
        double closedL = yaw(d.get(0)), closedR = yaw(d.get(1));
        s.tick(1);
        assertEquals(100, turn(closedL, yaw(d.get(0))), 0.01, "the left door swings open");
        assertEquals(-100, turn(closedR, yaw(d.get(1))), 0.01, "the right door swings the other way");

        s.tick(15);
        assertTrue(Wardrobes.isInside(p));
        assertEquals(new Vec3(3.5, 64, 0.5), p.position(), "the player is inside");
        // Moves the player off center to show that the wardrobe puts him back at its center while
        // he is inside.
        ItemHost.place(p, 3.8, 64, 0.7, 270);
        s.tick(10);
        assertEquals(new Vec3(3.5, 64, 0.5), p.position(), "pinned inside");
        assertFalse(level.getBlockState(w).getValue(WardrobeBlock.OPEN), "the doors close behind him");
        assertTrue(doors(level).isEmpty(), "their displays are gone");

        // One sneaking tick lets him out one block in front, at x 2.5 on the WEST side, and opens
        // the doors with both displays back; 20 more ticks close them and remove the displays.
        p.setShiftKeyDown(true);
        s.tick(1);
        p.setShiftKeyDown(false);
        assertFalse(Wardrobes.isInside(p));
        assertEquals(new Vec3(2.5, 64, 0.5), p.position(), "sneaking leaves through the front");
        assertTrue(level.getBlockState(w).getValue(WardrobeBlock.OPEN));
        assertEquals(2, doors(level).size());
        s.tick(20);
        assertFalse(level.getBlockState(w).getValue(WardrobeBlock.OPEN));
        assertTrue(doors(level).isEmpty());
    }
}
