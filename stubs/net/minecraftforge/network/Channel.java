// Stand-in for Forge's Channel: send encodes the payload with its StreamCodec, decodes it and hands it to the other side's handler.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class Channel<T extends CustomPacketPayload> {
    private final Identifier name;
    private final int version;
    private final boolean optional;
    private final Map<Identifier, Entry> payloads = new HashMap<>();

    Channel(Identifier name, int version, boolean optional) {
        this.name = name;
        this.version = version;
        this.optional = optional;
        NetworkRegistry.register(name);
    }

    public void addPayload(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, BiConsumer<?, CustomPayloadEvent.Context> handler, boolean clientbound) {
        payloads.put(type.id(), new Entry(codec, handler, clientbound));
    }

    public boolean isRemotePresent(Connection connection) {
        return connection != null && connection.remoteChannels.contains(name);
    }

    /**
     * Here send never leaves the process: it encodes the message, decodes it at once from the same
     * buffer and calls the handler directly. A clientbound handler runs only when the local
     * client's player is the connection's player. Forge's Channel instead sends the payload as a
     * packet over the connection, for the other side to handle.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(T message, Connection connection) {
        Identifier id = message.type().id();
        Entry entry = payloads.get(id);
        if (entry == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered on channel " + name + " v" + version + (optional ? " (optional)" : ""));
        }
        ServerPlayer player = connection.player;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        ((StreamCodec) entry.codec()).encode(buf, message);
        Object received = ((StreamCodec) entry.codec()).decode(buf);
        BiConsumer<Object, CustomPayloadEvent.Context> handler = (BiConsumer<Object, CustomPayloadEvent.Context>) entry.handler();
        if (entry.clientbound()) {
            player.receive("payload", id + " " + received);
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.player == player) handler.accept(received, new CustomPayloadEvent.Context(null));
        } else {
            handler.accept(received, new CustomPayloadEvent.Context(player));
        }
    }

    private record Entry(StreamCodec<?, ?> codec, BiConsumer<?, CustomPayloadEvent.Context> handler, boolean clientbound) {}
}
