// Stand-in for DFU's RecordCodecBuilder (no registry serves Mojang's DataFixerUpper): builds a codec for a record from its named fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> field;
    private final List<RecordCodecBuilder<O, ?>> fields;
    private final Function<Object[], F> constructor;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> field, List<RecordCodecBuilder<O, ?>> fields, Function<Object[], F> constructor) {
        this.getter = getter;
        this.field = field;
        this.fields = fields;
        this.constructor = constructor;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(getter, field, null, null);
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<Mu<O>> {
        /**
         * Only the sixteen-field form of group exists in this stub; DFU's Instance offers group
         * for one to sixteen fields.
         */
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> Products.P16<Mu<O>, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14, RecordCodecBuilder<O, T15> t15, RecordCodecBuilder<O, T16> t16) {
            return new Products.P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <R> App<Mu<O>, R> apply(List<? extends App<Mu<O>, ?>> args, Function<Object[], R> function) {
            return new RecordCodecBuilder<O, R>(null, null, (List<RecordCodecBuilder<O, ?>>) (List<?>) args, function);
        }
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = (RecordCodecBuilder<O, O>) builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public <T> T write(DynamicOps<T> ops, O value) {
                Map<T, T> map = new LinkedHashMap<>();
                for (RecordCodecBuilder<O, ?> f : built.fields) f.writeField(ops, map, value);
                return ops.createMap(map);
            }

            @Override
            public <T> O read(DynamicOps<T> ops, T input) {
                Map<String, T> map = new HashMap<>();
                // A non-map input or a non-string key throws here, whereas DFU's record codecs
                // return an error DataResult.
                for (Pair<T, T> e : ops.getMapValues(input).getOrThrow().toList()) map.put(ops.getStringValue(e.getFirst()).getOrThrow(), e.getSecond());
                Object[] values = new Object[built.fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = built.fields.get(i).field.read(ops, map);
                return built.constructor.apply(values);
            }
        };
    }

    private <T> void writeField(DynamicOps<T> ops, Map<T, T> into, O value) {
        field.write(ops, into, getter.apply(value));
    }
}
