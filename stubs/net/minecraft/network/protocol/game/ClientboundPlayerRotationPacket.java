// Stand-in for Minecraft's ClientboundPlayerRotationPacket (no registry serves Minecraft): turns the client player's view.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerRotationPacket(float yRot, boolean relativeY, float xRot, boolean relativeX) implements Packet<ClientGamePacketListener> {
}
