/*
 * Payload asking the receiver to play a voice line at a world position. The line is sent as its
 * enum ordinal, which is not range-checked here. The composite codec writes and reads the fields
 * in the order listed.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A voice line, by ordinal, and the position it is played at. */
public record VoiceLinePayload(int voiceLine, double x, double y, double z) implements ArazPacket {

    public static final CustomPacketPayload.Type<VoiceLinePayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("replik"));

    /**
     * Wire layout is a VarInt ordinal followed by three 8-byte doubles. For example, ordinal 3
     * encodes to 1 + 24 = 25 bytes.
     */
    public static final StreamCodec<ByteBuf, VoiceLinePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, VoiceLinePayload::voiceLine,
            ByteBufCodecs.DOUBLE, VoiceLinePayload::x,
            ByteBufCodecs.DOUBLE, VoiceLinePayload::y,
            ByteBufCodecs.DOUBLE, VoiceLinePayload::z,
            VoiceLinePayload::new);

    public static final ArazPacketType<VoiceLinePayload> PACKET_TYPE =
            new ArazPacketType<>(TYPE, CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
