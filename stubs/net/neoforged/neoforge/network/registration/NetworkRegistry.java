// Stand-in for NeoForge's NetworkRegistry: registered play payloads; a sent payload is encoded with its StreamCodec, decoded, and handed to the other side's handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<Identifier, Entry> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, IPayloadHandler<?> serverHandler, boolean toClient) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry(codec, serverHandler, toClient)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    public static void setClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        Entry entry = PAYLOADS.get(type.id());
        if (entry == null || !entry.toClient) throw new IllegalStateException("Payload " + type.id() + " is not registered to play to the client");
        entry.clientHandler = handler;
    }

    public static Set<Identifier> channels() {
        return Set.copyOf(PAYLOADS.keySet());
    }

    /**
     * Unlike NeoForge, nothing crosses a connection: the payload is encoded and decoded in memory,
     * and the client handler runs at once on the calling thread, only when the client's player is
     * this same object.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Entry entry = entry(payload, true);
        CustomPacketPayload received = entry.roundTrip(player, payload);
        player.receive("payload", payload.type().id() + " " + received);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player == player && entry.clientHandler != null) {
            ((IPayloadHandler) entry.clientHandler).handle(received, () -> player);
        }
    }

    /**
     * The server handler likewise runs immediately on the caller's thread, on the decoded copy.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        Entry entry = entry(payload, false);
        ((IPayloadHandler) entry.serverHandler).handle(entry.roundTrip(sender, payload), () -> sender);
    }

    private static Entry entry(CustomPacketPayload payload, boolean toClient) {
        Entry entry = PAYLOADS.get(payload.type().id());
        if (entry == null || entry.toClient != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to play to the " + (toClient ? "client" : "server"));
        }
        return entry;
    }

    private static final class Entry {
        final StreamCodec<?, ?> codec;
        final IPayloadHandler<?> serverHandler;
        final boolean toClient;
        IPayloadHandler<?> clientHandler;

        Entry(StreamCodec<?, ?> codec, IPayloadHandler<?> serverHandler, boolean toClient) {
            this.codec = codec;
            this.serverHandler = serverHandler;
            this.toClient = toClient;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        CustomPacketPayload roundTrip(ServerPlayer player, CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
            ((StreamCodec) codec).encode(buf, payload);
            return (CustomPacketPayload) ((StreamCodec) codec).decode(buf);
        }
    }
}
