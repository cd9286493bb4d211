/*
 * Defines a network packet that carries no data. It has one shared instance, a unit codec that
 * writes nothing and always yields that instance, and a packet type pairing the id with the codec.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Jumpscare paketi (veri taşımaz). */
public record JumpscarePayload() implements ArazPacket {

    public static final JumpscarePayload INSTANCE = new JumpscarePayload();
    public static final CustomPacketPayload.Type<JumpscarePayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("jumpscare"));
    public static final StreamCodec<ByteBuf, JumpscarePayload> CODEC = StreamCodec.unit(INSTANCE);
    public static final ArazPacketType<JumpscarePayload> PACKET_TYPE =
            new ArazPacketType<>(TYPE, CODEC);

    /**
     * Returns the shared type constant, so every instance reports the same id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
