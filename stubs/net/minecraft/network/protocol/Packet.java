// Stand-in for Minecraft's Packet (no registry serves Minecraft): a message from server to client (the stand-in delivers it in-process).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
