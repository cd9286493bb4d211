package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side pacing of voice lines:
 * <ul>
 *   <li>Nothing is said unless voice lines are enabled ({@link ModConfig#voiceLinesEnabled()}).</li>
 *   <li>A minimum gap is kept between any two lines.</li>
 *   <li>The same line waits a longer gap before it repeats.</li>
 * </ul>
 */
public final class VoiceLines {

    private VoiceLines() {}

    /** Minimum quiet time between two consecutive lines (game ticks). */
    private static final long GLOBAL_GAP = 800L;

    /** Minimum quiet time between the SAME lines. */
    private static final long SAME_LINE_GAP = 4800L;

    /**
     * This state lives in memory only and is keyed by player. forget and reset clear it, and it is
     * not saved.
     */
    private static final Map<UUID, Long> LAST_SPOKEN = new HashMap<>();
    private static final Map<UUID, long[]> LINE_TIMES = new HashMap<>();

    /**
     * Sends a line to be played at the given position, if the gaps allow it.
     * @return was a line actually sent to the client
     */
    public static boolean say(ServerPlayer player, VoiceLine line, double x, double y, double z) {
        if (player == null || !ModConfig.get().voiceLinesEnabled()) return false;

        long now = player.level().getGameTime();
        // In dev mode the gaps shrink to 100 and 400 ticks.
        long global = DevMode.on ? 100L : GLOBAL_GAP;
        long same = DevMode.on ? 400L : SAME_LINE_GAP;
        UUID id = player.getUUID();

        Long last = LAST_SPOKEN.get(id);
        // The array is indexed by line ordinal. A timestamp of 0 means "never spoken", so a line
        // played at game time 0 is not gap-limited.
        long[] lines = LINE_TIMES.computeIfAbsent(id, k -> new long[VoiceLine.values().length]);

        // A rejected call changes no timestamps, so retrying costs nothing.
        if (last != null && now - last < global) return false;
        long previous = lines[line.ordinal()];
        if (previous != 0L && now - previous < same) return false;

        LAST_SPOKEN.put(id, now);
        lines[line.ordinal()] = now;
        Platform.I.sendToPlayer(player,
                new VoiceLinePayload(line.ordinal(), x, y, z));
        return true;
    }

    /** Speaks a line from a point just behind the player. */
    public static boolean sayFromBehind(ServerPlayer player, VoiceLine line) {
        Vec3 look = player.getViewVector(1f);
        double dist = 1.6d;
        // This is the horizontal length of the look vector. The 1e-4 floor avoids dividing by zero
        // when looking straight up or down. The sound comes from 1.6 blocks directly behind the
        // player, at eye height.
        double horizontal = Math.max(1e-4, Math.sqrt(look.x * look.x + look.z * look.z));
        return say(player, line,
                player.getX() - (look.x / horizontal) * dist,
                player.getEyeY(),
                player.getZ() - (look.z / horizontal) * dist);
    }

    /** Per-player position in the test cycle. */
    private static final Map<UUID, Integer> TEST_INDEX = new HashMap<>();

    /** Plays the next line in order, ignoring the gaps and the config. */
    public static VoiceLine playTest(ServerPlayer player) {
        // merge stores the incremented count, and subtracting 1 gives the 0-based position before
        // this call. The modulo wraps it around the lines.
        int k = TEST_INDEX.merge(player.getUUID(), 1, Integer::sum) - 1;
        VoiceLine[] all = VoiceLine.values();
        VoiceLine line = all[k % all.length];
        Vec3 look = player.getViewVector(1f);
        double dist = 1.6d;
        // The raw look vector is used here without horizontal normalisation, so the offset shrinks
        // as the player looks up or down.
        Platform.I.sendToPlayer(player,
                new VoiceLinePayload(line.ordinal(),
                        player.getX() - look.x * dist,
                        player.getEyeY(),
                        player.getZ() - look.z * dist));
        return line;
    }

    /**
     * This drops all pacing state for one player. Their next line is therefore not held back by
     * any gap.
     */
    public static void forget(UUID player) {
        LAST_SPOKEN.remove(player);
        LINE_TIMES.remove(player);
        TEST_INDEX.remove(player);
    }

    public static void reset() {
        LAST_SPOKEN.clear();
        LINE_TIMES.clear();
        TEST_INDEX.clear();
    }
}
