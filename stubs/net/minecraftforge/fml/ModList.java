// Stand-in for Forge's ModList: the ids of the loaded mods (filled by ForgeHost.load from mods.toml).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    static final Set<String> LOADED = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    private ModList() {}

    public static boolean isLoaded(String modId) {
        return LOADED.contains(modId);
    }
}
