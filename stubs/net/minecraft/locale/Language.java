// Stand-in for Minecraft's Language (no registry serves Minecraft): en_us texts from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.server.packs.resources.ResourceManager;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    // The few vanilla texts the stand-ins themselves show (vanilla's own en_us.json is not on the classpath).
    private static final String[] VANILLA = {
            "command.unknown.command", "Unknown or incomplete command, see below for error",
            "command.unknown.argument", "Incorrect argument for command",
            "command.context.here", "<--[HERE]",
            "command.failed", "An unexpected error occurred trying to execute that command",
            "multiplayer.player.joined", "%s joined the game",
            "multiplayer.player.left", "%s left the game",
            "permissions.requires.player", "A player is required to run this command here",
            "gui.done", "Done",
            "gui.cancel", "Cancel",
            "options.on", "ON",
            "options.off", "OFF",
    };
    private static Language instance;
    private final Map<String, String> texts = new HashMap<>();

    /**
     * Only the vanilla keys listed above resolve, other vanilla keys come back as the key itself,
     * and every namespace's en_us file is merged in; Minecraft's default language holds all
     * vanilla texts.
     */
    private Language() {
        for (int i = 0; i < VANILLA.length; i += 2) texts.put(VANILLA[i], VANILLA[i + 1]);
        ResourceManager.listResources("assets", "lang", ".json").forEach((id, json) -> {
            if (!id.getPath().equals("en_us")) return;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet())
                texts.put(e.getKey(), e.getValue().getAsString());
        });
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
