package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Breath data sent from the client.
 * <ul>
 *   <li>{@code holding=true} → breath held.</li>
 *   <li>{@code holding=false, gasp=true} → released with a gasp — a loud noise.</li>
 * </ul>
 */
public record BreathPayload(boolean holding, boolean gasp) implements ArazPacket {

    /**
     * This id is the packet's identity, so both sides must register the same value.
     */
    public static final CustomPacketPayload.Type<BreathPayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("nefes"));

    /**
     * Field order on the wire is holding, then gasp. Client and server must use this same codec,
     * or the two booleans are read into the wrong fields.
     */
    public static final StreamCodec<ByteBuf, BreathPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, BreathPayload::holding,
            ByteBufCodecs.BOOL, BreathPayload::gasp,
            BreathPayload::new
    );

    /**
     * Pairs TYPE with CODEC so that both can be handed on together.
     */
    public static final ArazPacketType<BreathPayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
