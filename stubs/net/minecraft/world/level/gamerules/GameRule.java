// Stand-in for Minecraft's GameRule (no registry serves Minecraft): a named rule with its default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, T defaultValue) {
}
