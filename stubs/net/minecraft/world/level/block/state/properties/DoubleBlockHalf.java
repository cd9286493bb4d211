// Stand-in for Minecraft's DoubleBlockHalf (no registry serves Minecraft): upper or lower half of a two-block block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
