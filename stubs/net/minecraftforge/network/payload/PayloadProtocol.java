// Stand-in for Forge's PayloadProtocol: picks the protocol phase (play) and the first flow direction.
package net.minecraftforge.network.payload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.network.Channel;

public final class PayloadProtocol<B, T extends CustomPacketPayload> {
    private final Channel<T> channel;

    public PayloadProtocol(Channel<T> channel) {
        this.channel = channel;
    }

    public PayloadProtocol<B, T> play() {
        return this;
    }

    public PayloadFlow<B, T> clientbound() {
        return new PayloadFlow<B, T>(channel).clientbound();
    }
}
