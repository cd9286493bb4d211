// Stand-in for Minecraft's CommandSource (no registry serves Minecraft): where a command's feedback goes (a player's chat, or the server log).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
