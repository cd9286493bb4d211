// Stand-in for Minecraft's Enchantment (no registry serves Minecraft): a data-driven enchantment, looked up through the level's registries.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {}
