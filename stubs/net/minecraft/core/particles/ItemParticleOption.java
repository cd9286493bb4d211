// Stand-in for Minecraft's ItemParticleOption (no registry serves Minecraft): an item-textured particle.
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;

public record ItemParticleOption(ParticleType<ItemParticleOption> getType, Item item) implements ParticleOptions {
}
