// Stand-in for Minecraft's ServerAdvancementManager (no registry serves Minecraft): the advancements loaded from data/<ns>/advancement/*.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new TreeMap<>();

    public ServerAdvancementManager() {
        ResourceManager.listResources("data", "advancement", ".json").forEach((id, json) -> {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            Set<String> criteria = new LinkedHashSet<>(root.getAsJsonObject("criteria").keySet());
            List<List<String>> requirements = new ArrayList<>();
            if (root.has("requirements")) {
                for (JsonElement group : root.getAsJsonArray("requirements")) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement name : (JsonArray) group) names.add(name.getAsString());
                    requirements.add(names);
                }
            } else {
                for (String c : criteria) requirements.add(List.of(c));
            }
            // Only criteria names and requirement groups are read here; Minecraft also decodes
            // parent, display, rewards and each criterion's trigger.
            advancements.put(id, new AdvancementHolder(id, new Advancement(criteria, requirements)));
        });
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
