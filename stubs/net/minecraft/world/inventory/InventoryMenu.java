// Stand-in for Minecraft's InventoryMenu (no registry serves Minecraft): the player's own inventory screen, open when no other menu is.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {}
