// Stand-in for Minecraft's SoundManager (no registry serves Minecraft): records what is played and stopped, keeps and ticks the tickable sounds; no audio.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    public final List<String> played = new ArrayList<>();
    public final List<String> stopped = new ArrayList<>();
    public final List<AbstractTickableSoundInstance> playing = new ArrayList<>();
    // The events every assets/<namespace>/sounds.json defines; the game's own (minecraft) sounds count as defined.
    private final Set<String> defined = new HashSet<>();

    public SoundManager() {
        ResourceManager.listResources("assets", "", ".json").forEach((file, json) -> {
            if (file.getPath().equals("sounds")) {
                JsonParser.parseString(json).getAsJsonObject().keySet().forEach(e -> defined.add(file.getNamespace() + ":" + e));
            }
        });
    }

    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        String id = sound.getIdentifier().toString();
        // Any minecraft: id counts as known here without a sounds.json entry, and the message goes
        // to stderr, while Minecraft resolves every id against loaded sound definitions and logs a
        // warning.
        if (!id.startsWith("minecraft:") && !defined.contains(id)) {
            System.err.println("Unable to play unknown soundEvent: " + id);
            return;
        }
        played.add(id);
        if (sound instanceof AbstractTickableSoundInstance t && !playing.contains(t)) playing.add(t);
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.receive("sound", id);
    }

    public void stop(Identifier id, SoundSource source) {
        stopped.add((id == null ? "*" : id.toString()) + " " + (source == null ? "*" : source.name()));
        playing.removeIf(s -> (id == null || id.equals(s.getIdentifier())) && (source == null || source == s.getSource()));
    }

    public void tick() {
        for (AbstractTickableSoundInstance s : List.copyOf(playing)) {
            if (!s.isStopped()) s.tick();
            if (s.isStopped()) playing.remove(s);
        }
    }
}
