/*
 * Derives a player's power tier from 0 to MAX_TIER using the strongest of four attribute ratios.
 * It also stores the highest tier ever reached in ArazTracker, so the tier never falls. tickPlayer
 * raises that stored tier whenever the measured one is higher. It then compares it with a second
 * counter that holds the last tier announced, and announces a rise only once the tracker reports
 * the intro done. registerHit can raise the stored tier from a single big hit, and the next
 * tickPlayer announces it. When power scaling is disabled in the config, all three entry points do
 * nothing, and tier returns 0.
 */
package com.obbevio.araz;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Tracks how strong a player has become. Each new tier is acknowledged once
 * through a message and a sound.
 */
public final class PowerAwareness {

    private PowerAwareness() {}

    /**
     * Counter key holding the highest tier reached.
     */
    private static final String TIER_KEY = "guc";
    /**
     * Counter key holding the tier last announced to the player.
     */
    private static final String NOTIFIED = "guc_bildirim";
    public static final int MAX_TIER = 10;

    /** Strongest attribute ratio at or below which the player counts as ordinary. */
    private static final double THRESHOLD = 1.35;
    /** Damage of a single hit above which it raises the stored tier. */
    private static final float HIT_THRESHOLD = 60f;

    public static int measure(ServerPlayer player) {
        // Each attribute is divided by a baseline (15 attack damage, 20 armor, 12 toughness, 20
        // max health), and only the largest ratio counts. For example, 30 armor gives 1.5 even if
        // the other attributes are ordinary.
        double ratio = Math.max(
                Math.max(
                        player.getAttributeValue(Attributes.ATTACK_DAMAGE) / 15.0,
                        player.getAttributeValue(Attributes.ARMOR) / 20.0),
                Math.max(
                        player.getAttributeValue(Attributes.ARMOR_TOUGHNESS) / 12.0,
                        player.getMaxHealth() / 20.0));

        if (ratio <= THRESHOLD) return 0;
        // Every half step of ratio above 1.0 adds one tier, rounded up. Ratio 1.5 gives ceil(1.0)
        // = 1, ratio 2.2 gives ceil(2.4) = 3, and ratio 5.5 gives 9. Anything above 5.5 reaches
        // the cap of 10.
        int tier = (int) Math.ceil((ratio - 1.0) / 0.5);
        return Math.min(MAX_TIER, tier);
    }

    /** The higher of the measured tier and the stored one. */
    public static int tier(ServerLevel level, ServerPlayer player) {
        if (!ModConfig.get().powerScalingEnabled()) return 0;
        int attrs = measure(player);
        // The stored value keeps a tier once earned, for example after armor is taken off.
        int stored = ArazTracker.get(level.getServer()).observation(player.getUUID(), TIER_KEY);
        return Math.max(attrs, stored);
    }

    public static void tickPlayer(ServerLevel level, ServerPlayer player) {
        if (!ModConfig.get().powerScalingEnabled()) return;
        ArazTracker tracker = ArazTracker.get(level.getServer());
        UUID id = player.getUUID();

        int stored = tracker.observation(id, TIER_KEY);
        int current = measure(player);
        if (current > stored) {
            tracker.writeCustomCounter(id, TIER_KEY, current);
            stored = current;
        }

        int shown = tracker.observation(id, NOTIFIED);
        // The raised tier is already stored, so a rise blocked here by the unfinished intro is
        // still announced on a later tick.
        if (stored <= shown || !tracker.isIntroDone(id)) return;

        // Written before any message is sent, so each tier is announced at most once.
        tracker.writeCustomCounter(id, NOTIFIED, stored);
        // shown is 0 only for the first announcement, which gets two chat lines and a voiced line.
        // Later rises get a single spoken line.
        if (shown == 0) {
            player.sendSystemMessage(Component.translatable("araz.guc.fark")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            player.sendSystemMessage(Component.translatable("araz.guc.fark2")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            ArazSpeechPayload.sendVoiced(player, "araz.guc.fark.soz");
        } else {
            ArazSpeechPayload.say(player, "araz.guc.artis",
                    Component.translatable("araz.guc.artis")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
        // A null player argument excludes no one from hearing the sound.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.GLITCH_SOUND, SoundSource.HOSTILE, 1f, 0.5f);
        HauntManager.playLater(player, Araz.MURMUR_SOUND, 30);
    }

    /** A single very strong hit can raise the stored tier on its own. */
    public static void registerHit(ServerLevel level, ServerPlayer player, float amount) {
        if (!ModConfig.get().powerScalingEnabled()) return;
        if (amount <= HIT_THRESHOLD) return;
        ArazTracker tracker = ArazTracker.get(level.getServer());
        // One tier per 40 damage, rounded up and capped: 61 gives 2, 100 gives 3, and 400 or more
        // gives 10. Because of HIT_THRESHOLD, the smallest burst is 2. The stored tier is only
        // ever raised.
        int burst = Math.min(MAX_TIER, (int) Math.ceil(amount / 40f));
        if (burst > tracker.observation(player.getUUID(), TIER_KEY)) {
            tracker.writeCustomCounter(player.getUUID(), TIER_KEY, burst);
        }
    }
}
