// Stand-in for Minecraft's LookControl (no registry serves Minecraft): turns the mob's head toward a point or entity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * This stub ignores the yMax and xMax turn limits and sets the full head yaw and pitch in one
 * tick. Minecraft turns the head gradually, within those limits.
 */
public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    private boolean lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float yMax, float xMax) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ()); }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) { setLookAt(x, y, z); }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        lookAtCooldown = true;
    }

    public void tick() {
        if (!lookAtCooldown) return;
        lookAtCooldown = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1.0E-5) mob.setYHeadRot((float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
        mob.setXRot((float) -(Mth.atan2(dy, h) * (180.0 / Math.PI)));
    }
}
