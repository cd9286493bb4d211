/*
 * Carries a wardrobe's block position, packed with BlockPos.asLong, and its front face's 3D data
 * value from server to client to start the entry scene. The codec encodes both fields, and
 * PACKET_TYPE pairs the type id with that codec.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client dolaba giriş sahnesi tetikleyicisi: {@code pos} dolabın
 * konumu, {@code facing} ön yüzünün 3B veri değeri.
 */
public record WardrobeScenePayload(long pos, int facing) implements ArazPacket {
    public static final CustomPacketPayload.Type<WardrobeScenePayload> TYPE = new CustomPacketPayload.Type<>(Araz.id("dolap_sahnesi"));
    /**
     * Pos is written and read before facing, so sender and receiver must share this field order.
     */
    public static final StreamCodec<ByteBuf, WardrobeScenePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, WardrobeScenePayload::pos,
            ByteBufCodecs.VAR_INT, WardrobeScenePayload::facing,
            WardrobeScenePayload::new);
    public static final ArazPacketType<WardrobeScenePayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
