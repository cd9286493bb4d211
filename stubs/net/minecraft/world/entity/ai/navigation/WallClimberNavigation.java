// Stand-in for Minecraft's WallClimberNavigation (no registry serves Minecraft): navigation of mobs that climb walls (the MoveControl climbs while the mob is on a climbable).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WallClimberNavigation extends GroundPathNavigation {
    public WallClimberNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
