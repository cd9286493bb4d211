// Stand-in for Minecraft's AgeableMob (no registry serves Minecraft): a mob with an age (negative = baby).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public void setAge(int age) { this.age = age; }

    public boolean isBaby() { return age < 0; }
}
