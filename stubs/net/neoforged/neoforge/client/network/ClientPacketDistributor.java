// Stand-in for NeoForge's ClientPacketDistributor: sends play payloads from the client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.toServer(Minecraft.getInstance().player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.toServer(Minecraft.getInstance().player, p);
    }
}
