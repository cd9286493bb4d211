// Stand-in for Fabric Loader's FabricLoader (no registry serves Fabric): config dir, loaded mods, entrypoints.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    <T> List<T> getEntrypoints(String key, Class<T> type);

    boolean isModLoaded(String id);

    EnvType getEnvironmentType();

    Path getGameDir();

    Path getConfigDir();
}
