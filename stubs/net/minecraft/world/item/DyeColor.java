// Stand-in for Minecraft's DyeColor (no registry serves Minecraft): the colour the mod writes signs in.
package net.minecraft.world.item;

public enum DyeColor { BLACK }
