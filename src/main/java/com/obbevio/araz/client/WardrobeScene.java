package com.obbevio.araz.client;

import com.obbevio.araz.WardrobeScenePayload;
import com.obbevio.araz.Wardrobes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client driver for the wardrobe transition. On a {@link WardrobeScenePayload} it moves the player
 * through three beats over 16 ticks: pivot to face into the wardrobe, glide to the centre of the block,
 * then turn round to face out of the front. Yaw is taken the short way round ({@link Mth#rotLerp}).
 * Each tick sets position, rotation and zero motion, so the player stays on the scripted path.
 */
public final class WardrobeScene {
    private static BlockPos pos;
    private static Direction front;
    private static Vec3 from;
    private static float fromYaw, fromPitch;
    private static int tick;

    private WardrobeScene() {}

    /**
     * Snapshots the starting pose; every beat interpolates from this fixed point, not from the
     * current position. clientPassing holds the local player's UUID until reset().
     */
    static void start(WardrobeScenePayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        pos = BlockPos.of(p.pos());
        front = Direction.from3DDataValue(p.facing());
        from = mc.player.position();
        fromYaw = mc.player.getYRot();
        fromPitch = mc.player.getXRot();
        tick = 0;
        Wardrobes.clientPassing = mc.player.getUUID();
    }

    /** Smoothstep ease, so every beat eases in and out with no jerky edge. */
    private static float ease(float k) {
        k = Mth.clamp(k, 0f, 1f);
        // Smoothstep, e.g. k=0.25 gives 0.15625 and k=0.5 gives 0.5; the slope is zero at both
        // ends.
        return k * k * (3f - 2f * k);
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // A null pos means no scene is running.
        if (pos == null) return;
        // If the player is gone mid-scene, end it so clientPassing is cleared.
        if (mc.player == null) {
            reset();
            return;
        }
        tick++;

        // tick 1..4 pivot, 5..10 walk in, 11..16 turn out.
        final int PIVOT = 4, TRAVEL = 6, TURN = 6;
        // Block centre in X and Z, at the block's floor height.
        Vec3 inside = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        float faceIn = front.getOpposite().toYRot(); // facing into the wardrobe
        float faceOut = front.toYRot();

        Vec3 at;
        float yaw, pitch;
        if (tick <= PIVOT) {
            // Turn to face in, look down a touch, and move only a little way in.
            float k = ease(tick / (float) PIVOT);
            // The pivot ends 12% of the way in, and the walk resumes from 0.12, so position is
            // continuous across the beats.
            at = from.lerp(inside, 0.12f * k);
            yaw = Mth.rotLerp(k, fromYaw, faceIn);
            pitch = Mth.lerp(k, fromPitch, 8f);
        } else if (tick <= PIVOT + TRAVEL) {
            // Walk at a steady yaw across to the centre.
            float k = ease((tick - PIVOT) / (float) TRAVEL);
            at = from.lerp(inside, 0.12f + 0.88f * k);
            yaw = faceIn;
            // Pitch starts at the 8° the pivot ended on, so there is no jump.
            pitch = Mth.lerp(k, 8f, 0f);
        } else {
            // Stand still and turn round to face out of the front.
            float k = ease((tick - PIVOT - TRAVEL) / (float) TURN);
            at = inside;
            yaw = Mth.rotLerp(k, faceIn, faceOut);
            pitch = 0f;
        }

        // Motion is zeroed so physics adds nothing to the scripted position this tick.
        mc.player.setDeltaMovement(Vec3.ZERO);
        mc.player.setPos(at.x, at.y, at.z);
        mc.player.setYRot(yaw);
        mc.player.setYHeadRot(yaw);
        mc.player.setXRot(pitch);

        // After tick 16 the last pose stays and pos is cleared, so later ticks do nothing.
        if (tick >= PIVOT + TRAVEL + TURN) reset();
    }

    static void reset() {
        pos = null;
        Wardrobes.clientPassing = null;
    }
}
