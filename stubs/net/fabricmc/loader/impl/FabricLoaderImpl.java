// Stand-in for Fabric Loader's loader (no registry serves Fabric): mods and entrypoints read from fabric.mod.json, game and config dirs.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final List<String> PROVIDED = List.of("java", "minecraft", "fabricloader", "fabric-api", "geckolib", "voicechat");

    private final Set<String> mods = new LinkedHashSet<>();
    private final Map<String, List<Entry>> entrypoints = new LinkedHashMap<>();
    private final Map<String, Object> instances = new HashMap<>();
    private EnvType env = EnvType.SERVER;
    private Path gameDir = Path.of(".");

    private FabricLoaderImpl() {}

    synchronized void setup(boolean client, Path gameDir) {
        this.env = client ? EnvType.CLIENT : EnvType.SERVER;
        this.gameDir = gameDir.toAbsolutePath().normalize();
        mods.clear();
        entrypoints.clear();
        mods.addAll(PROVIDED);
        if (client) mods.add("modmenu");
        List<String> depends = new ArrayList<>();
        try {
            Enumeration<URL> files = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    readMod(json);
                    if (json.has("depends")) depends.addAll(json.getAsJsonObject("depends").keySet());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read fabric.mod.json", e);
        }
        // Only the presence of each depends key is checked; Fabric Loader also checks the version
        // ranges.
        for (String dep : depends) {
            if (!mods.contains(dep)) throw new IllegalStateException("Incompatible mod set: a mod depends on " + dep + ", which is missing");
        }
    }

    private void readMod(JsonObject json) {
        String id = json.get("id").getAsString();
        mods.add(id);
        if (!json.has("entrypoints")) return;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
            List<Entry> list = entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
            for (JsonElement v : e.getValue().getAsJsonArray()) {
                // From object entries only value is read; the adapter field that Fabric Loader
                // honours is ignored.
                list.add(new Entry(id, v.isJsonObject() ? v.getAsJsonObject().get("value").getAsString() : v.getAsString()));
            }
        }
    }

    private record Entry(String mod, String value) {
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return getEntrypoints(key, null, type);
    }

    public synchronized <T> List<T> getEntrypoints(String key, String modId, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entry entry : entrypoints.getOrDefault(key, List.of())) {
            if (modId != null && !modId.equals(entry.mod())) continue;
            String name = entry.value();
            Object instance = instances.computeIfAbsent(name, FabricLoaderImpl::create);
            if (!type.isInstance(instance)) throw new IllegalStateException("Entrypoint " + name + " (" + key + ") is not a " + type.getName());
            out.add(type.cast(instance));
        }
        return out;
    }

    private static Object create(String className) {
        try {
            // Every value is taken as a class with a no-argument constructor, so a Class::member
            // reference, which Fabric Loader's default adapter accepts, fails here.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create entrypoint " + className, e);
        }
    }

    @Override
    public synchronized boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    @Override
    public synchronized EnvType getEnvironmentType() {
        return env;
    }

    @Override
    public synchronized Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
