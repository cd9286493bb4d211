// Stand-in for Minecraft's GameType (no registry serves Minecraft): the game modes.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
