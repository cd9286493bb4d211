// Stand-in for Minecraft's TamableAnimal (no registry serves Minecraft): an animal that a player can own.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private LivingEntity owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return owner != null; }

    public void tame(LivingEntity owner) { this.owner = owner; }

    @Override
    public LivingEntity getOwner() { return owner; }
}
