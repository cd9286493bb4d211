package com.obbevio.araz;

import araz.host.Example;
import com.google.gson.Gson;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Boots one loader on the stand-in host on flat ground (surface y 63), the player standing at 0.5 64 0.5. */
final class ItemHost {
    private ItemHost() {}

    /** Writes {@code <gameDir>/config/araz.json} (the defaults with the given switch changed) before the mod reads it. */
    static Example.Session boot(String loader, Path dir, String key, boolean value) {
        try {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/araz.json"), config(ModConfig.defaults(), key, value));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return boot(loader, dir);
    }

    static Example.Session boot(String loader, Path dir) {
        Example.Session s = Example.boot(loader, dir);
        s.drain();
        return s;
    }

    static String config(ModConfig base, String key, boolean value) {
        return new Gson().toJson(base).replace("\"" + key + "\":" + !value, "\"" + key + "\":" + value);
    }

    static void place(ServerPlayer p, double x, double y, double z, float yaw) {
        p.teleportTo(p.level(), x, y, z, Set.of(), yaw, 0, true);
    }

    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
