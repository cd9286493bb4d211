// Stand-in for NeoForge's ModList: the loaded mods (made by NeoForgeHost.load from neoforge.mods.toml; get() is null before NeoForge loads mods).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModList {
    static ModList instance;
    final Map<String, ModContainer> mods = new LinkedHashMap<>();

    ModList() {}

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId) || modId.equals("minecraft") || modId.equals("neoforge");
    }
}
