// Stand-in for Forge's PayloadFlow: adds payload types with codec and handler in one direction, then builds the channel.
package net.minecraftforge.network.payload;

import java.util.function.BiConsumer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

public final class PayloadFlow<B, T extends CustomPacketPayload> {
    private final Channel<T> channel;
    private boolean clientbound;

    PayloadFlow(Channel<T> channel) {
        this.channel = channel;
    }

    public PayloadFlow<B, T> clientbound() {
        clientbound = true;
        return this;
    }

    public PayloadFlow<B, T> serverbound() {
        clientbound = false;
        return this;
    }

    public <P extends T> PayloadFlow<B, T> add(CustomPacketPayload.Type<P> type, StreamCodec<? super B, P> codec, BiConsumer<P, CustomPayloadEvent.Context> handler) {
        channel.addPayload(type, codec, handler, clientbound);
        return this;
    }

    public Channel<T> build() {
        return channel;
    }
}
