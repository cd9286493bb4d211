/*
 * Two Fabric tests of CinematicLock. huntNextTo spawns Araz from an egg and picks the spawned one
 * that has no victim yet. It moves the victim 1.5 blocks away with 5 health and a totem, then
 * begins an encounter, which is expected to start an execution within one tick. The first test
 * checks that yaw and pitch are forced toward Araz's head and freed once the execution ends. The
 * second checks that another player's execution leaves the local view alone and that disconnecting
 * clears the lock.
 */
package com.obbevio.araz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazEntity;
import com.obbevio.araz.StalkerProfile;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Fabric: CinematicLock holds the view on Araz during an execution aimed at this player. */
class CinematicLockTest {
    @TempDir Path dir;

    /** A hunting Araz next to a weak victim holding a totem: the strike goal starts the execution scene. */
    private static ArazEntity huntNextTo(ServerPlayer victim, double x, double z) {
        ItemStack egg = new ItemStack(Araz.SPAWN_EGG);
        victim.setItemInHand(InteractionHand.MAIN_HAND, egg);
        victim.snapTo(x, 0, z, 0, 0);
        victim.useItem(InteractionHand.MAIN_HAND);
        ArazEntity araz = null;
        // Keeps the last Araz without a victim, so one already hunting another player is skipped.
        for (Entity e : victim.level().getAllEntities()) if (e instanceof ArazEntity a && a.getVictim() == null) araz = a;
        // Pitch 30 and z + 1.5 put the victim close in front of the new Araz.
        victim.snapTo(x, 0, z + 1.5, 0, 30);
        victim.setHealth(5);
        victim.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        araz.beginEncounter(victim, true, new StalkerProfile());
        return araz;
    }

    @Test
    void theViewLocksOnArazDuringTheExecutionAndIsLetGoAfter() {
        Example.Session s = Example.boot("fabric", dir);
        s.tick(2);
        ArazEntity araz = huntNextTo(s.player, 0.5, 0.5);
        s.tick(1);
        assertTrue(araz.getExecutionTicks() > 0 && araz.getExecutionVictimId() == s.player.getId());
        double dx = araz.getX() - s.player.getX(), dz = araz.getZ() - s.player.getZ();
        // The aim point is 2.55 above Araz's position, which the message below calls the face,
        // measured from the player's eye.
        double dy = araz.getY() + 2.55 - s.player.getEyeY();
        // Yaw is atan2(dz, dx) in degrees minus 90. With Araz 1.5 blocks north (dx 0, dz -1.5),
        // atan2 gives -90, so the expected yaw is -180.
        assertEquals(Math.toDegrees(Math.atan2(dz, dx)) - 90.0, s.player.getYRot(), 1e-3);
        // Looking up gives a negative pitch: with the aim point above the eye, dy is positive and
        // the result is below zero.
        assertEquals(-Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))), s.player.getXRot(), 1e-3, "looks up at the face");
        float locked = s.player.getXRot();
        // Turning away for one tick shows the lock rewrites the pitch on every tick.
        s.player.setXRot(60);
        s.tick(1);
        assertEquals(locked, s.player.getXRot(), 1e-3, "the player cannot look away");
        // 100 ticks are enough for the execution to be over.
        s.tick(100);
        assertFalse(CinematicLock.isActive(), "the execution is over");
        s.player.setXRot(60);
        s.tick(1);
        assertEquals(60, s.player.getXRot(), 1e-3, "the view is free again");
        s.close();
    }

    @Test
    void anotherPlayersExecutionDoesNotLockAndLeavingTheWorldDropsTheLock() {
        Example.Session s = Example.boot("fabric", dir);
        ServerPlayer other = s.server.join("Other", false);
        s.tick(2);
        // Moves the local player far from the other player's encounter and sets pitch 10, which
        // must stay untouched.
        s.player.snapTo(20.5, 0, 20.5, 90, 10);
        huntNextTo(other, -20.5, -20.5);
        s.tick(3);
        assertFalse(CinematicLock.isActive());
        assertEquals(10, s.player.getXRot(), 1e-3);
        huntNextTo(s.player, 20.5, 20.5);
        s.tick(3);
        assertTrue(CinematicLock.isActive());
        // The lock is checked right after the disconnect, with no tick in between.
        s.client.disconnect();
        assertFalse(CinematicLock.isActive(), "leaving the world drops the lock");
        s.close();
    }
}
