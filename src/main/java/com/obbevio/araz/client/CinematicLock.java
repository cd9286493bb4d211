package com.obbevio.araz.client;

import com.obbevio.araz.ArazEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Infaz sinematigi sirasinda kurbanin bakisini Araz'in yuzune zorla kilitler.
 */
@Environment(EnvType.CLIENT)
public final class CinematicLock {
    private static ArazEntity target;

    private CinematicLock() {}

    public static boolean isActive() {
        return target != null;
    }

    public static void tick() {
        class_310 mc = class_310.method_1551();
        // With no world or player there is nothing to aim at, so the lock is dropped rather than
        // kept across to the next session.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            target = null;
            return;
        }

        if (target != null && (target.method_31481()
                || target.method_37908() != mc.field_1687
                || target.getExecutionTicks() <= 0)) {
            // hedef kaldirildiysa, baska dunyadaysa ya da infaz bittiyse kilit birakilir
            target = null;
        }

        // A new target is searched for only when none is held. The first entity whose victim id
        // matches this player wins, and the lock stays on it until released above.
        if (target == null) {
            for (class_1297 e : mc.field_1687.method_18112()) {
                if (!(e instanceof ArazEntity golge)) continue;
                if (golge.getExecutionTicks() > 0
                        && golge.getExecutionVictimId() == mc.field_1724.method_5628()) {
                    target = golge;
                    break;
                }
            }
        }
        if (target == null) return;

        // gozden Araz'in yuzune dogru yon
        double dx = target.method_23317() - mc.field_1724.method_23317();
        // The aim point is 2.55 above the target's base height, measured from the player's
        // eye-height value.
        double dy = target.method_23318() + 2.55 - mc.field_1724.method_23320();
        double dz = target.method_23321() - mc.field_1724.method_23321();
        double yatay = Math.sqrt(dx * dx + dz * dz);
        // atan2 measures from the +x axis, and subtracting 90 shifts it to yaw. A target straight
        // along +z (dx 0, dz 1) gives 90 - 90 = yaw 0.
        float hedefYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // The sign is negated, so a target above the eye (dy > 0) gives a negative pitch.
        float hedefPitch = (float) -Math.toDegrees(Math.atan2(dy, yatay));

        mc.field_1724.method_36456(hedefYaw);
        mc.field_1724.method_36457(hedefPitch);
        // gorunum gecikmesin diye onceki kare degerleri de esitlenir
        mc.field_1724.field_5982 = hedefYaw;
        mc.field_1724.field_6004 = hedefPitch;
    }
}
