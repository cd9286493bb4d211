// Stand-in for Minecraft's ClientboundSetActionBarTextPacket (no registry serves Minecraft): the action bar text shown to the player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
