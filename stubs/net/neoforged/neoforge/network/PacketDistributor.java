// Stand-in for NeoForge's PacketDistributor: sends play payloads from the server to a player's client.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.toClient(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.toClient(player, p);
    }
}
