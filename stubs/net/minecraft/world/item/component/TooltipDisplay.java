// Stand-in for Minecraft's TooltipDisplay (no registry serves Minecraft): whether an item's tooltip is hidden.
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
