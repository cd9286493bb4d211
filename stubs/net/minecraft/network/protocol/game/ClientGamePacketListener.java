// Stand-in for Minecraft's ClientGamePacketListener (no registry serves Minecraft): marks packets bound for the client.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
