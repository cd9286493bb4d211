package com.obbevio.araz.platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A typed, loader-agnostic packet that crosses the network, described by an {@link ArazPacketType}.
 */
public interface ArazPacket extends CustomPacketPayload {
}
