// Stand-in for Minecraft's DimensionDataStorage (no registry serves Minecraft): computes and keeps a level's saved data; saves and loads it as JSON files through each type's codec.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(Identifier id) {
        return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null && dataFolder != null && Files.exists(file(type.id()))) {
            try {
                JsonElement json = JsonParser.parseString(Files.readString(file(type.id()), StandardCharsets.UTF_8));
                // The type's data-fix type is ignored, so saved data is decoded as stored.
                // Minecraft first upgrades old data with its data fixers.
                data = type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(type, data);
        }
        return data;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
        data.setDirty();
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        if (dataFolder == null) return;
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            SavedDataType<SavedData> type = (SavedDataType<SavedData>) e.getKey();
            JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, e.getValue()).getOrThrow();
            try {
                Path file = file(type.id());
                Files.createDirectories(file.getParent());
                // Written at once as pretty-printed JSON through the type's codec. Minecraft
                // writes compressed NBT .dat files and waits for writes that run off-thread.
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
