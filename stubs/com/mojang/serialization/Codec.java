// Stand-in for DFU's Codec (no registry serves Mojang's DataFixerUpper): encodes values to and decodes them from any DynamicOps format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Works through write and read, which throw on bad input, where DFU's Codec is an Encoder and
 * Decoder that return DataResult.
 */
public interface Codec<A> {
    Codec<Boolean> BOOL = of(DynamicOps::createBoolean, Codec::readBoolean);
    Codec<Integer> INT = of(DynamicOps::createInt, Codec::readInt);
    Codec<Long> LONG = of(DynamicOps::createLong, Codec::readLong);
    Codec<String> STRING = of(DynamicOps::createString, Codec::readString);

    <T> T write(DynamicOps<T> ops, A value);

    <T> A read(DynamicOps<T> ops, T input);

    interface Writer<A> { <T> T write(DynamicOps<T> ops, A value); }

    interface Reader<A> { <T> A read(DynamicOps<T> ops, T input); }

    static <A> Codec<A> of(Writer<A> writer, Reader<A> reader) {
        return new Codec<>() {
            @Override public <T> T write(DynamicOps<T> ops, A value) { return writer.write(ops, value); }
            @Override public <T> A read(DynamicOps<T> ops, T input) { return reader.read(ops, input); }
        };
    }

    private static <T> Boolean readBoolean(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in).getOrThrow(); }
    private static <T> Integer readInt(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).getOrThrow().intValue(); }
    private static <T> Long readLong(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).getOrThrow().longValue(); }
    private static <T> String readString(DynamicOps<T> ops, T in) { return ops.getStringValue(in).getOrThrow(); }

    /**
     * Turns a RuntimeException from write into an error result; DFU's encodeStart catches no
     * exceptions.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(write(ops, value));
        } catch (RuntimeException e) {
            return DataResult.error(e::getMessage);
        }
    }

    /**
     * Likewise turns a RuntimeException from read into an error result.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops, input));
        } catch (RuntimeException e) {
            return DataResult.error(e::getMessage);
        }
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> T write(DynamicOps<T> ops, S value) { return self.write(ops, from.apply(value)); }
            @Override public <T> S read(DynamicOps<T> ops, T input) { return to.apply(self.read(ops, input)); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> T write(DynamicOps<T> ops, List<A> value) { return ops.createList(value.stream().map(v -> self.write(ops, v))); }
            @Override public <T> List<A> read(DynamicOps<T> ops, T input) { return ops.getStream(input).getOrThrow().map(v -> self.read(ops, v)).toList(); }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> T write(DynamicOps<T> ops, Map<K, V> value) {
                Map<T, T> map = new LinkedHashMap<>();
                value.forEach((k, v) -> map.put(keyCodec.write(ops, k), valueCodec.write(ops, v)));
                return ops.createMap(map);
            }

            @Override
            public <T> Map<K, V> read(DynamicOps<T> ops, T input) {
                Map<K, V> map = new LinkedHashMap<>();
                for (Pair<T, T> e : ops.getMapValues(input).getOrThrow().toList())
                    map.put(keyCodec.read(ops, e.getFirst()), valueCodec.read(ops, e.getSecond()));
                return Map.copyOf(map);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }
}
