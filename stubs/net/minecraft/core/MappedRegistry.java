// Stand-in for Minecraft's MappedRegistry (no registry serves Minecraft): the concrete id -> value map behind every Registry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registering a key a second time here rebinds its holder to the new value, whereas vanilla
     * throws on a duplicate key and on writes to a frozen registry.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> id, T value) {
        Holder.Reference<T> holder = byId.get(id.identifier());
        if (holder == null) {
            holder = new Holder.Reference<>(id, value);
            byId.put(id.identifier(), holder);
        } else {
            byValue.remove(holder.value());
            holder.bindValue(value);
        }
        byValue.put(value, holder);
        return holder;
    }

    public void bindTag(TagKey<T> tag, List<T> values) {
        for (T value : values) {
            Holder.Reference<T> holder = byValue.get(value);
            if (holder == null) throw new IllegalStateException("Unregistered value in tag " + tag.location() + ": " + value);
            holder.bindTags(List.of(tag));
        }
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> id) { return get(id.identifier()); }
    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + byId.size() + ")]";
    }
}
