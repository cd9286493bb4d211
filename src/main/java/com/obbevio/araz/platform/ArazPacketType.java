package com.obbevio.araz.platform;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Describes one {@link ArazPacket}: its payload type and the codec that carries it. Each payload
 * keeps a single instance, so types can be compared by identity.
 */
public record ArazPacketType<T extends ArazPacket>(CustomPacketPayload.Type<T> type,
                                                   StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {

    /** The channel the packet travels on: the payload type's id. */
    public Identifier channel() {
        return type.id();
    }
}
