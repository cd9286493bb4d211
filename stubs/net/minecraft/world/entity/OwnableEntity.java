// Stand-in for Minecraft's OwnableEntity (no registry serves Minecraft): an entity with an owner.
package net.minecraft.world.entity;

public interface OwnableEntity {
    LivingEntity getOwner();
}
