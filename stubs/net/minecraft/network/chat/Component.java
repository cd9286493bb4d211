// Stand-in for Minecraft's Component (no registry serves Minecraft): chat text, literal or translated through Language.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    @Override
    String getString();

    MutableComponent copy();

    static MutableComponent empty() {
        return new MutableComponent(null, "", new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }
}
