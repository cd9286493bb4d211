package com.obbevio.araz.client;

import com.obbevio.araz.ArazEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Infaz sinematigi sirasinda kurbanin bakisini Araz'in yuzune zorla kilitler.
 */
public final class CinematicLock {
    private static ArazEntity target;

    private CinematicLock() {}

    public static boolean isActive() {
        return target != null;
    }

    /** Drops the lock, as leaving the world does. */
    public static void reset() {
        target = null;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no world or player there is nothing to aim at, so the lock is dropped rather than
        // kept across to the next session.
        if (mc.level == null || mc.player == null) {
            target = null;
            return;
        }

        if (target != null && (target.isRemoved()
                || target.level() != mc.level
                || target.getExecutionTicks() <= 0)) {
            // hedef kaldirildiysa, baska dunyadaysa ya da infaz bittiyse kilit birakilir
            target = null;
        }

        // A new target is searched for only when none is held. The first entity whose victim id
        // matches this player wins, and the lock stays on it until released above.
        if (target == null) {
            for (Entity e : mc.level.entitiesForRendering()) {
                if (!(e instanceof ArazEntity golge)) continue;
                if (golge.getExecutionTicks() > 0
                        && golge.getExecutionVictimId() == mc.player.getId()) {
                    target = golge;
                    break;
                }
            }
        }
        if (target == null) return;

        // gozden Araz'in yuzune dogru yon
        double dx = target.getX() - mc.player.getX();
        // The aim point is 2.55 above the target's base height, measured from the player's
        // eye-height value.
        double dy = target.getY() + 2.55 - mc.player.getEyeY();
        double dz = target.getZ() - mc.player.getZ();
        double yatay = Math.sqrt(dx * dx + dz * dz);
        // atan2 measures from the +x axis, and subtracting 90 shifts it to yaw. A target straight
        // along +z (dx 0, dz 1) gives 90 - 90 = yaw 0.
        float hedefYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // The sign is negated, so a target above the eye (dy > 0) gives a negative pitch.
        float hedefPitch = (float) -Math.toDegrees(Math.atan2(dy, yatay));

        mc.player.setYRot(hedefYaw);
        mc.player.setXRot(hedefPitch);
        // gorunum gecikmesin diye onceki kare degerleri de esitlenir
        mc.player.yRotO = hedefYaw;
        mc.player.xRotO = hedefPitch;
    }
}
