// Stand-in for Minecraft's FriendlyByteBuf (no registry serves Minecraft): a ByteBuf sharing the source buffer's bytes (netty's DuplicatedByteBuf does the delegating).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
