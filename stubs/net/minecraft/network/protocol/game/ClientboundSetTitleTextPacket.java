// Stand-in for Minecraft's ClientboundSetTitleTextPacket (no registry serves Minecraft): the title text shown to the player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
