// Stand-in for Minecraft's RandomState (no registry serves Minecraft): the seed the terrain generator works from.
package net.minecraft.world.level.levelgen;

public record RandomState(long seed) {
}
