// Stand-in for Minecraft's ToolMaterial (no registry serves Minecraft): durability and damage bonus of a tool tier.
package net.minecraft.world.item;

public record ToolMaterial(int durability, float speed, float attackDamageBonus, int enchantmentValue) {
    public static final ToolMaterial NETHERITE = new ToolMaterial(2031, 9.0F, 4.0F, 15);
}
