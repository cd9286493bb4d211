// Stand-in for Minecraft's SignText (no registry serves Minecraft): four lines (plain and filtered), colour and glow of one sign side.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    private final List<Component> messages;
    private final List<Component> filteredMessages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText(List<Component> messages, List<Component> filteredMessages, DyeColor color, boolean hasGlowingText) {
        this.messages = List.copyOf(messages);
        this.filteredMessages = List.copyOf(filteredMessages);
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    public Component getMessage(int line, boolean filtered) {
        return (filtered ? filteredMessages : messages).get(line);
    }
}
