// Stand-in for the side selector Minecraft's SignBlockEntity.setText takes (no registry serves Minecraft): front or back.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot { FRONT, BACK }
