// Stand-in for Minecraft's PlayerAdvancements (no registry serves Minecraft): one player's obtained criteria, saved as JSON under <world>/advancements; a finished advancement is reported to the player.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerAdvancements {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    private final Map<Identifier, Map<String, String>> progress = new LinkedHashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(Path file, ServerPlayer player) {
        this.file = file;
        this.player = player;
        if (file == null || !Files.exists(file)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (String id : root.keySet()) {
                Map<String, String> criteria = new LinkedHashMap<>();
                root.getAsJsonObject(id).getAsJsonObject("criteria").entrySet().forEach(e -> criteria.put(e.getKey(), e.getValue().getAsString()));
                progress.put(Identifier.parse(id), criteria);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.value().criteria().contains(criterion)) return false;
        Map<String, String> obtained = progress.computeIfAbsent(advancement.id(), k -> new LinkedHashMap<>());
        if (obtained.containsKey(criterion)) return false;
        boolean wasDone = advancement.value().isDone(obtained.keySet());
        obtained.put(criterion, Instant.now().toString());
        // Finishing an advancement grants no rewards and makes no chat announcement here, unlike
        // Minecraft.
        if (!wasDone && advancement.value().isDone(obtained.keySet())) player.receive("advancement", advancement.id().toString());
        return true;
    }

    /**
     * The saved JSON holds only each advancement's criteria map; Minecraft's file also records a
     * done flag per advancement and a DataVersion entry.
     */
    public void save() {
        if (file == null) return;
        JsonObject root = new JsonObject();
        progress.forEach((id, criteria) -> {
            JsonObject entry = new JsonObject();
            JsonObject c = new JsonObject();
            criteria.forEach(c::addProperty);
            entry.add("criteria", c);
            root.add(id.toString(), entry);
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
