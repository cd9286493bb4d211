package com.obbevio.araz.platform;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Thin abstraction over a registry, letting registry entries be declared
 * without depending directly on the loader's registration API.
 */
public interface Registrar<T> {

    ResourceKey<? extends Registry<T>> registryKey();

    <V extends T> V register(ResourceKey<T> key, V value);

    /**
     * The key is built in this registrar's own registry, so a bare id is enough.
     */
    default <V extends T> V register(Identifier id, V value) {
        return register(ResourceKey.create(this.registryKey(), id), value);
    }
}
