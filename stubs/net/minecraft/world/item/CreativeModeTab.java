// Stand-in for Minecraft's CreativeModeTab (no registry serves Minecraft): a creative inventory tab, named by its registry key; each loader builds its contents.
package net.minecraft.world.item;

public class CreativeModeTab {}
