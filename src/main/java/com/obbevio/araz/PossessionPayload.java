/*
 * Tells the player's client whether possession is on or off; the server sends true when a
 * possession starts and false when it ends, whether normally, silently, or because the player left
 * or died.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S2C signal: the player entered/left possession.
 */
public record PossessionPayload(boolean active) implements ArazPacket {

    public static final CustomPacketPayload.Type<PossessionPayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("possession"));

    /**
     * Encodes only the flag as one boolean and rebuilds the record through its constructor.
     */
    public static final StreamCodec<ByteBuf, PossessionPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, PossessionPayload::active, PossessionPayload::new);

    /**
     * Bundles the id and codec into one value.
     */
    public static final ArazPacketType<PossessionPayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
