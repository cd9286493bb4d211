/*
 * Payload carrying one int intent code, written as a VarInt. The named constants cover 1 to 5, but
 * neither the record nor the codec checks the range, so any decoded int reaches the receiver.
 * PACKET_TYPE pairs the type id with the codec.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries a recognised voice intent, one of the constants below. */
public record VoiceIntentPayload(int intent) implements ArazPacket {

    /**
     * The codes start at 1, so 0 names no intent.
     */
    public static final int APPROACH = 1;
    public static final int ATTACK = 2;
    public static final int LEAVE = 3;
    public static final int PRANK = 4;
    public static final int LIGHTS = 5;

    public static final CustomPacketPayload.Type<VoiceIntentPayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("ses_niyeti"));

    /**
     * Each code from 1 to 5 fits in a single VarInt byte.
     */
    public static final StreamCodec<ByteBuf, VoiceIntentPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, VoiceIntentPayload::intent,
                    VoiceIntentPayload::new);

    public static final ArazPacketType<VoiceIntentPayload> PACKET_TYPE =
            new ArazPacketType<>(TYPE, CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
