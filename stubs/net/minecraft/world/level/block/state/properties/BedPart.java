// Stand-in for Minecraft's BedPart (no registry serves Minecraft): which half of a bed.
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }
