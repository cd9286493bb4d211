/*
 * Static helpers the tests use to boot a session into a prepared directory and to move the player
 * around. boot writes a fixed seed only when the world has none yet, and writes config/araz.json
 * whenever a config is given. It then lays flat ground at y 64, puts the player on top and
 * discards the boot output. The remaining helpers are thin accessors for the overworld, the
 * tracker and the chat lines.
 */
package com.obbevio.araz;

import araz.host.Example;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Test host helper: a world with a fixed seed and flat ground at y 64, the player standing at spawn. */
final class WorldKit {
    private WorldKit() {}

    static Example.Session boot(String loader, Path dir, String config) throws IOException {
        Files.createDirectories(dir.resolve("world"));
        // Writing only when the file is absent keeps an existing world's seed when a directory is
        // reused.
        if (!Files.exists(dir.resolve("world/level.json"))) Files.writeString(dir.resolve("world/level.json"), "{\"seed\":12345}");
        // A null config leaves config/araz.json as it is, whether it exists or not.
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/araz.json"), config);
        }
        Example.Session s = Example.boot(loader, dir);
        s.server.overworld().layFlatGround(64);
        // The centre of block 0,0 at y 65, standing on ground laid at 64.
        moveTo(s, 0.5, 65, 0.5);
        // Drains the join output so callers start from an empty log.
        s.drain();
        return s;
    }

    static void moveTo(Example.Session s, double x, double y, double z) {
        // An empty relative-movement set makes the coordinates absolute; yaw and pitch are set to
        // 0.
        s.player.teleportTo(s.server.overworld(), x, y, z, Set.of(), 0, 0, false);
    }

    static void moveTo(Example.Session s, BlockPos p) {
        // Adds 0.5 on x and z to stand in the block's centre; y is used as given.
        moveTo(s, p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
    }

    static ServerLevel level(Example.Session s) {
        return s.server.overworld();
    }

    static ArazTracker tracker(Example.Session s) {
        return ArazTracker.get(s.server);
    }

    /** The chat lines the player received since the last drain. */
    static List<String> chat(Example.Session s) {
        // Strips the 6-character "chat: " prefix. Draining also consumes every non-chat line, so
        // those are lost to later checks.
        return s.drain().stream().filter(l -> l.startsWith("chat: ")).map(l -> l.substring(6)).toList();
    }
}
