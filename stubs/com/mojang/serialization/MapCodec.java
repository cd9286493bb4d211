// Stand-in for DFU's MapCodec (no registry serves Mojang's DataFixerUpper): one named field of a record codec, required or with a default.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <T> void write(DynamicOps<T> ops, Map<T, T> into, A value) {
        if (optional && Objects.equals(value, defaultValue)) return;
        into.put(ops.createString(name), codec.write(ops, value));
    }

    public <T> A read(DynamicOps<T> ops, Map<String, T> from) {
        T value = from.get(name);
        if (value == null) {
            if (optional) return defaultValue;
            // A missing required key throws here, whereas DFU's MapCodec reports it as an error
            // DataResult.
            throw new IllegalStateException("No key " + name + " in MapLike" + from.keySet());
        }
        return codec.read(ops, value);
    }
}
