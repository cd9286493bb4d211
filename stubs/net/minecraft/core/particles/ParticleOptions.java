// Stand-in for Minecraft's ParticleOptions (no registry serves Minecraft): a particle to spawn, with its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
