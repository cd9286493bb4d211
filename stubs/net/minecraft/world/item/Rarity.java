// Stand-in for Minecraft's Rarity (no registry serves Minecraft): item name colour class.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
