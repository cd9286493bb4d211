package com.obbevio.araz;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Player breath state, reported by the client through {@link BreathPayload} packets.
 * <ul>
 *   <li><b>Hold:</b> the server stores when the hold began; a hold older than
 *       {@code MAX_HOLD} ticks no longer counts.</li>
 *   <li><b>Gasp:</b> releasing with a gasp plays a gasp sound and adds haunt noise at the player.</li>
 * </ul>
 */
public final class Breath {
    private Breath() {}

    /** Maximum hold duration in ticks (10 seconds). */
    private static final long MAX_HOLD = 200L;

    /** player UUID -> game time when the hold began. */
    private static final Map<UUID, Long> HOLDING = new ConcurrentHashMap<>();

    /**
     * A stored hold counts only while it is at most MAX_HOLD ticks old; a hold begun at tick 1000
     * still counts at 1200 but not at 1201. An expired entry stays in the map until release or
     * forget.
     */
    public static boolean isHolding(ServerPlayer player) {
        Long since = HOLDING.get(player.getUUID());
        if (since == null) {
            return false;
        }
        long now = player.level().getGameTime();
        return now - since <= MAX_HOLD;
    }

    /** Server: packet received. */
    static void onPacket(ServerPlayer player, BreathPayload payload) {
        UUID id = player.getUUID();
        if (payload.holding()) {
            // A repeated holding packet overwrites the start time, so the 200-tick window starts
            // again.
            HOLDING.put(id, player.level().getGameTime());
            return;
        }
        // release
        HOLDING.remove(id);
        if (payload.gasp()) {
            // Gasp: sound plus haunt noise at the player's position.
            player.level().playSound(player, player.getX(), player.getEyeY(), player.getZ(),
                    Araz.GASP_SOUND, SoundSource.PLAYERS, 1.0f, 1.0f);
            HauntManager.addNoiseAt(player, player.blockPosition());
        }
    }

    /** Plays an audible exhale at the player's eye height with a slightly varied pitch. */
    static void breatheAudibly(ServerPlayer player) {
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                Araz.EXHALE_SOUND, SoundSource.PLAYERS, 0.55f, 0.95f + player.getRandom().nextFloat() * 0.1f);
    }

    /** Drops the player's hold state. */
    static void forget(ServerPlayer player) {
        HOLDING.remove(player.getUUID());
    }
}
