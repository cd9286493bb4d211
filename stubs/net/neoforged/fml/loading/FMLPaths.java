// Stand-in for NeoForge's FMLPaths: the config directory under the game dir (the game dir is set by NeoForgeHost.load).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public static Path gameDir = Path.of("").toAbsolutePath();

    public Path get() {
        return gameDir.resolve("config");
    }
}
