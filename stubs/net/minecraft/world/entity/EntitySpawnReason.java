// Stand-in for Minecraft's EntitySpawnReason (no registry serves Minecraft): why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason { EVENT, SPAWN_ITEM_USE, COMMAND }
