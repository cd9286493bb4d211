// Stand-in for Minecraft's MoveControl (no registry serves Minecraft): steps the mob straight toward the wanted position, stepping up one block or climbing.
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * This stub moves the mob by setting its position directly toward the wanted x and z, and ignores
 * the wanted y. Minecraft sets a forward speed and leaves the motion to physics and jumping. It
 * steps up one block only when the step height is at least 1.
 */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedZ;
    protected double speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public boolean hasWanted() { return hasWanted; }

    public double getSpeedModifier() { return speedModifier; }

    public void stop() { hasWanted = false; }

    public void tick() {
        if (!hasWanted) return;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-3) {
            hasWanted = false;
            return;
        }
        double step = Math.min(dist, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier);
        double nx = mob.getX() + dx / dist * step, nz = mob.getZ() + dz / dist * step;
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
        double y = mob.getY();
        if (!mob.noPhysics && blocked(nx, y, nz)) {
            mob.horizontalCollision = true;
            if (mob.onClimbable() || mob.getAttributeValue(Attributes.STEP_HEIGHT) < 1.0 || blocked(nx, y + 1, nz)) return;
            y = Mth.floor(y) + 1;
        }
        mob.setPos(nx, y, nz);
    }

    private boolean blocked(double x, double y, double z) {
        BlockPos feet = BlockPos.containing(x, y, z);
        return mob.level().getBlockState(feet).isSolid() || mob.level().getBlockState(feet.above()).isSolid();
    }
}
