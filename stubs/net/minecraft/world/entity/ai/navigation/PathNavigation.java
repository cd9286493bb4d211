// Stand-in for Minecraft's PathNavigation (no registry serves Minecraft): no pathfinding; a one-node path straight to the target, walked by the MoveControl.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Minecraft searches for a path and returns false when none is found; this stub always returns
     * true and heads straight for the target block, ignoring obstacles.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        BlockPos target = BlockPos.containing(x, y, z);
        path = new Path(List.of(new Node(target.getX(), target.getY(), target.getZ())), target, true);
        speedModifier = speed;
        return true;
    }

    public Path getPath() { return path; }

    public boolean isDone() { return path == null || path.isDone(); }

    public void stop() {
        path = null;
        mob.getMoveControl().stop();
    }

    public void tick() {
        if (isDone()) return;
        Node next = path.getNextNode();
        double tx = next.x + 0.5, tz = next.z + 0.5;
        double dx = tx - mob.getX(), dz = tz - mob.getZ();
        if (dx * dx + dz * dz < 0.25 && Math.abs(next.y - mob.getY()) < 1.5) {
            path.advance();
            if (path.isDone()) mob.getMoveControl().stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(tx, next.y, tz, speedModifier);
    }
}
