/*
 * Carries one boolean to the client: true when a Blood Moon starts, false when it ends.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * İstemciye Kanlı Ay'ın başladığını ya da bittiğini bildirir.
 */
public record BloodMoonPayload(boolean active) implements ArazPacket {

	public static final CustomPacketPayload.Type<BloodMoonPayload> TYPE = new CustomPacketPayload.Type<>(Araz.id("kanli_ay"));
	/**
	 * The codec writes and reads only the boolean and rebuilds the record through its constructor.
	 */
	public static final StreamCodec<ByteBuf, BloodMoonPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.BOOL, BloodMoonPayload::active,
		BloodMoonPayload::new
	);

	/**
	 * Pairs the id and the codec for the platform layer's packet sending.
	 */
	public static final ArazPacketType<BloodMoonPayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
