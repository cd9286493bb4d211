// Stand-in for Fabric API's ClientPlayNetworking (no registry serves Fabric): client receivers; send encodes, decodes and hands the payload to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.clientboundPlay().has(type.id())) throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for clientbound play");
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        Minecraft mc = FabricHost.client();
        return mc != null && mc.player != null && ServerPlayNetworking.hasReceiver(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft mc = FabricHost.client();
        if (mc == null || mc.player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ServerPlayer player = mc.player;
        // Nothing goes over a connection: the payload is encoded and decoded in process, then
        // passed straight to the server-side receivers together with the client's player.
        ServerPlayNetworking.deliver(player, PayloadTypeRegistry.serverboundPlay().transfer(payload, player.level().registryAccess()));
    }

    public static boolean connected(ServerPlayer player) {
        Minecraft mc = FabricHost.client();
        return mc != null && mc.player == player;
    }

    @SuppressWarnings("unchecked")
    public static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        if (!connected(player)) return;
        player.receive("payload", payload.type().id() + " " + payload);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, () -> Minecraft.getInstance());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * This stub's Context gives only client(); Fabric API's context also gives the player and a
     * response sender.
     */
    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
