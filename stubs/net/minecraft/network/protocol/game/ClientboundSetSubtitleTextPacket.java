// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (no registry serves Minecraft): the subtitle text shown to the player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
