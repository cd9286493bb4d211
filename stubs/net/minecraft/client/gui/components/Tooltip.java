// Stand-in for Minecraft's Tooltip (no registry serves Minecraft): the text shown when hovering a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
