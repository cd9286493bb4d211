// Stand-in for Minecraft's Biome (no registry serves Minecraft): a biome; levels hold it as a keyed holder.
package net.minecraft.world.level.biome;

public class Biome {
}
