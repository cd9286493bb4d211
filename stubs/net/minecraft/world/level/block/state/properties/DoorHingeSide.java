// Stand-in for Minecraft's DoorHingeSide (no registry serves Minecraft): the side a door hangs on.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide { LEFT, RIGHT }
