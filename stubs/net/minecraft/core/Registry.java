// Stand-in for Minecraft's Registry (no registry serves Minecraft): an id -> value map with holders and tags (MappedRegistry is the one implementation).
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;
import java.util.Set;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    T getValue(Identifier id);

    default T getValue(ResourceKey<? extends T> key) {
        return key == null ? null : getValue(key.identifier());
    }

    Optional<Holder.Reference<T>> get(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    Holder<T> wrapAsHolder(T value);

    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        return registerById(registry, id, value);
    }

    private static <V, T extends V> T registerById(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    /**
     * Registration casts to MappedRegistry, so any other Registry implementation fails with a
     * ClassCastException here, whereas Minecraft casts to WritableRegistry and also passes
     * registration info.
     */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
