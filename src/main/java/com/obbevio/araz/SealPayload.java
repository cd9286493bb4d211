/*
 * Defines a payload with no fields that is sent only as a signal. Its codec writes no bytes and
 * always decodes to the shared INSTANCE. PACKET_TYPE pairs the type id with that codec for the
 * platform packet layer.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Empty packet signalling the seal. */
public record SealPayload() implements ArazPacket {

    public static final SealPayload INSTANCE = new SealPayload();
    public static final CustomPacketPayload.Type<SealPayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("nisane"));
    public static final StreamCodec<ByteBuf, SealPayload> CODEC =
            StreamCodec.unit(INSTANCE);
    public static final ArazPacketType<SealPayload> PACKET_TYPE =
            new ArazPacketType<>(TYPE, CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
