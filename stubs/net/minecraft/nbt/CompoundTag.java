// Stand-in for Minecraft's CompoundTag (no registry serves Minecraft): named NBT values in their written order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    /**
     * Keys stay in insertion order here, whereas Minecraft's CompoundTag keeps them in a HashMap,
     * so its keySet order is not the written order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) { tags.put(key, tag); }

    public Tag get(String key) { return tags.get(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public Optional<CompoundTag> getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }

    public Optional<ListTag> getList(String key) { return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty(); }

    public Optional<String> getString(String key) { return tags.containsKey(key) ? tags.get(key).asString() : Optional.empty(); }

    public Optional<Integer> getInt(String key) { return tags.containsKey(key) ? tags.get(key).asNumber().map(Number::intValue) : Optional.empty(); }
}
