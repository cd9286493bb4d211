// Stand-in for Minecraft's ParticleType (no registry serves Minecraft): a registered kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
