/*
 * Keeps one in-memory Haunt record per player UUID and uses it to schedule the scares aimed at
 * that player: encounters, the intro, bed and home visits, distant watches, mischief, pranks,
 * phantom sounds, wall knocks, abductions and disguised villagers. init registers the tick hooks.
 * Every 40 overworld ticks, tickPlayer walks each non-spectator player through a fixed chain of
 * checks, and most of them compare the game time with a per-player timer, act, then push that
 * timer forward. markActive sets the active flag and encounterEnded clears it, while reportAlive
 * and rescueValve keep a lost end call from blocking the haunt for good. Place notches, mining
 * depth and the profile are loaded from ArazTracker when a record is created and written back
 * every 5 minutes, on a day change and on logout. Short-lived work lives in static lists that are
 * drained every overworld tick, and reset empties all of them.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the haunt of every player: timers, encounters, pranks, ambient sounds
 * and the habits Araz learns about his victim.
 */
public final class HauntManager {
    /**
     * Night count at which stage 2 begins.
     */
    static final int STAGE2_NIGHT = 3;
    /**
     * Night count at which stage 3 begins.
     */
    static final int STAGE3_NIGHT = 5;

    private HauntManager() {}

    /** Per-player haunt state. */
    private static final class Haunt {
        /**
         * Learned behaviour of the victim: loaded from the tracker in newHaunt, saved by
         * writeHabits and again at every encounter end, and asked for watch distance, hunt chance
         * and the delay before the next encounter.
         */
        final StalkerProfile profile = new StalkerProfile();
        // Place notches: cell key -> {passes, last pass, altitude at last pass}
        final Map<Long, Place> places = new HashMap<>();
        /**
         * Game time of the next habit save; tickHabits moves it 6000 ticks ahead after each save
         * and sets it to 0 on a day change, which forces a save in the same check.
         */
        long saveAt;
        /** Mining routine: sum and count of the altitudes of broken blocks. */
        long mineSumY;
        /**
         * writeHabits hands both to the tracker and then zeroes them, so each batch of samples is
         * added once.
         */
        int mineCount;
        // Last noise the player made and when.
        BlockPos noisePos;
        /**
         * lastNoise compares this with its 'after' argument, so callers only see noises newer than
         * the moment they pass.
         */
        long noiseTime;
        /**
         * -1 while no absence is being timed; otherwise the game time when the player was first
         * seen more than 48 blocks from home.
         */
        long awayFromHomeSince = -1;
        /**
         * Night number, (dayTime + 12000) / 24000, of the last home-return roll, so the bed ambush
         * gets at most one roll per night.
         */
        long homeReturnNight = -1;
        /**
         * Day number of the last dusk-watch roll; -1 before the first one.
         */
        long duskDay = -1;
        // Nightly tallies: lights and blocks placed during the current night.
        long tallyNight = -1;
        int nightlyLights;
        int nightlyBlocks;
        /**
         * Filled by onBlockPlacing before the block exists, capped at 24 entries, and read and
         * cleared on the next nightTallies pass, once the placement has happened.
         */
        final List<BlockPos> pendingBlocks = new ArrayList<>();
        /**
         * Consecutive 40-tick checks spent enclosed at night; wallReaction needs 90 of them, 15
         * for builders and 3 in dev mode.
         */
        int enclosedCounter;
        /**
         * Earliest game time of the next wall knock; set 1800-3599 ticks ahead after each knock.
         */
        long wallAt;
        /**
         * Knocks heard during the current tally night; capped at 1, or 3 for builders.
         */
        int nightlyWallKnocks;
        /**
         * Earliest game time of the next regular encounter attempt in tickPlayer; many paths move
         * it earlier or later.
         */
        long nextAt;
        /**
         * True while an encounter runs; canAppear then refuses new figures, and tickPlayer stops
         * before its scare checks.
         */
        boolean active;
        /**
         * Set by newHaunt when the tracker has no intro on record; while it is true, tickPlayer
         * sends only spawnIntro as the regular encounter.
         */
        boolean introPending;
        /**
         * Only used for the bed roll in dev mode; outside dev mode bedNight limits the roll
         * instead.
         */
        long bedCheckAt;
        /**
         * Earliest game time of the next mischief round; the timer moves even when the round does
         * nothing.
         */
        long mischiefAt;
        /**
         * Earliest game time of the next phantom sound or spoken appearance.
         */
        long phantomAt;
        /**
         * Earliest game time a mining glimpse may fire; a failed roll pushes it 1600 or 2400 ticks
         * ahead.
         */
        long glimpseAt;
        /**
         * Earliest game time of the next distant-watch attempt.
         */
        long distantAt;
        /**
         * Distant watches spawned so far; before the intro tickPlayer waits for two of them while
         * the player is outdoors.
         */
        int distantSeen;
        /**
         * Until this time, an outdoor player who has not yet seen two distant watches gets more
         * watches instead of the intro.
         */
        long introDeadline;
        /**
         * rescueValve frees the flag when this is more than 2000 ticks old.
         */
        long activeSince; // watchdog: frees an active flag that got stuck
        /**
         * hasLight reuses lightCache until this game time; snuffLights sets it to 0 so the next
         * check scans again.
         */
        long lightCacheExpiry; // light scan is heavy; cached between checks
        boolean lightCache;
        /**
         * Earliest game time tryPossession will roll again.
         */
        long possessAt;
        /**
         * Quiet period armed by armSilence; canAppear refuses until it passes unless dev mode is
         * on.
         */
        long silenceUntil;
        /**
         * Game time until which ritualPeace reports true; provoke sets it to 0 and pushBackHaunt
         * moves it ahead.
         */
        long ritualUntil;
        /**
         * Earliest game time of the next abduction attempt; tickPlayer only tries while it is
         * positive.
         */
        long abductionAt;
        /**
         * Encounters still owed after provoke (set to 5) or forceEncounterNow (at least 3). Only
         * lesson-counting ends lower it, and any positive value forces stage 3, halves the silence
         * and wait, and adds 0.3 to the hunt chance.
         */
        int provokedEncounters;
        /**
         * Kept between 0 and 1; spawnEncounter places the figure 10 blocks closer for each full
         * unit.
         */
        float noise;
        /**
         * Earliest game time of the next record sign, set 36000 ticks ahead after each one.
         */
        long recordSignAt;
        /**
         * Earliest game time replyWithVoice may build another reply.
         */
        long voiceReplyAt;
        // Cooldown per voice intent.
        final long[] voiceIntentAt = new long[8];
        /**
         * Day number of the night being watched for the sleepless advancement; set back to -1 by
         * the first check after that night ends.
         */
        long sleeplessNight = -1;
        /**
         * Set by any night check that finds the player asleep; cleared when a new night starts.
         */
        boolean sleptTonight;
        /**
         * Set by markActive during night hours; read when the night ends.
         */
        boolean appearedTonight;
        // The player comes back after a long absence.
        boolean returnPending;
        // Last prank type; the next one tries to be a different one.
        int lastPrank = -1;
        // How many intro encounters ended without being resolved.
        int introFailures;
        // Consecutive failed intro spot searches: after 15 the spot conditions are relaxed.
        int introSpotMisses;
        /**
         * Night number, (dayTime + 12000) / 24000, of the last bed-visit roll outside dev mode.
         */
        long bedNight = -1;
    }

    /** A notch for one place: how many times, when last, and at what altitude last time. */
    private static final class Place {
        /**
         * Number of 40-tick checks the player spent in this cell; cut to four fifths once per game
         * day.
         */
        int count;
        /**
         * Game time of the last pass; notchPlace weights eviction by it, and ambush prediction
         * ignores it.
         */
        long last;
        /** Altitude at the last pass; Integer.MIN_VALUE = not measured yet. */
        int y;

        Place(int count, long last, int y) {
            this.count = count;
            this.last = last;
            this.y = y;
        }
    }

    /** A loud action of the player adds to the noise. */
    private static void addNoise(ServerPlayer player, float amount) {
        Haunt h = HAUNTS.get(player.getUUID());
        if (h != null) {
            // Clamped so repeated noise cannot exceed 1: 0.99 + 0.02 gives 1. Position and time
            // are updated even when the level is already full.
            h.noise = Math.min(1f, h.noise + amount);
            h.noisePos = player.blockPosition();
            h.noiseTime = player.level().getGameTime();
        }
    }

    /** Records a noise the player made at the given position. */
    static void addNoiseAt(ServerPlayer player, BlockPos pos) {
        Haunt h = HAUNTS.get(player.getUUID());
        if (h != null) {
            // Stores an immutable copy because the caller may pass a mutable position. Unlike
            // addNoise, the noise level is left unchanged.
            h.noisePos = pos.immutable();
            h.noiseTime = player.level().getGameTime();
        }
    }

    /** The player's last noise position if it is newer than the given moment. */
    static BlockPos lastNoise(ServerPlayer player, long after) {
        Haunt h = HAUNTS.get(player.getUUID());
        // Null when there is no record, no noise yet, or the last noise is not strictly newer than
        // 'after'.
        return h != null && h.noisePos != null && h.noiseTime > after ? h.noisePos : null;
    }

    /** Evolution stage for this victim: 1, 2 or 3. */
    static int stage(ServerLevel level, ServerPlayer player) {
        // Dev mode and an active blood moon bypass the night count altogether.
        if (DevMode.on || BloodMoon.isActive(player)) {
            return 3;
        }
        // A provoked haunt is always at full stage.
        Haunt hn = HAUNTS.get(player.getUUID());
        if (hn != null && hn.provokedEncounters > 0) {
            return 3;
        }
        // Example: 0-2 counted nights give stage 1, 3-4 give stage 2, and 5 or more give stage 3.
        int n = ArazTracker.get(level.getServer()).nights(player.getUUID());
        return n >= STAGE3_NIGHT ? 3 : n >= STAGE2_NIGHT ? 2 : 1;
    }

    /** Is hunting allowed? Only at stage 3 and never in light mode. */
    static boolean huntAllowed(ServerLevel level, ServerPlayer player) {
        // Light mode blocks hunting even at stage 3, and even when the stage comes from dev mode
        // or a provocation.
        return !ModConfig.get().lightModeEnabled() && stage(level, player) >= 3;
    }

    /** Light persistence: 0-3 depending on how many lights were placed tonight. */
    private static int lightPersistence(Haunt h) {
        // Integer division by 16: 15 lights give 0, 40 give 2, 48 or more give 3. No record gives
        // 0.
        return h == null ? 0 : Math.min(3, h.nightlyLights / 16);
    }

    /**
     * Overload for callers that only have the player; looks the record up by UUID.
     */
    static int lightPersistence(ServerPlayer player) {
        return lightPersistence(HAUNTS.get(player.getUUID()));
    }

    /**
     * A sound queued for a given game time. A null pos means the target's position at the moment
     * it plays; onlyTarget sends it through playOnlyTo instead of to the whole level.
     */
    private record DelayedSound(ServerPlayer target, SoundEvent sound, long at, Vec3 pos,
            float volume, float pitch, boolean onlyTarget) {}

    /**
     * Drained by tickDelayedSounds on every overworld tick; entries stay until they are due or
     * their target is removed.
     */
    private static final List<DelayedSound> DELAYED_SOUNDS = new ArrayList<>();

    /** Plays a sound at the player's position a few ticks later. */
    public static void playLater(ServerPlayer target, SoundEvent sound, int delayTicks) {
        // Nothing is queued when the target is not in a server level.
        if (target.level() instanceof ServerLevel sl) {
            DELAYED_SOUNDS.add(new DelayedSound(target, sound, sl.getGameTime() + delayTicks, null, 1f, 1f, false));
        }
    }

    private static void playLaterAt(ServerPlayer target, SoundEvent sound, int delayTicks,
            Vec3 pos, float volume, float pitch) {
        if (target.level() instanceof ServerLevel sl) {
            DELAYED_SOUNDS.add(new DelayedSound(target, sound, sl.getGameTime() + delayTicks, pos, volume, pitch, false));
        }
    }

    /** A delayed positional sound that only the target hears. */
    private static void playLaterAtOnlyFor(ServerPlayer target, SoundEvent sound, int delayTicks,
            Vec3 pos, float volume, float pitch) {
        if (target.level() instanceof ServerLevel sl) {
            DELAYED_SOUNDS.add(new DelayedSound(target, sound, sl.getGameTime() + delayTicks, pos, volume, pitch, true));
        }
    }

    /** The sound is sent only to that player; others don't hear it. */
    private static void playOnlyTo(ServerPlayer player, SoundEvent sound, double x, double y,
            double z, float volume, float pitch) {
        // The packet goes straight to this player's connection instead of through level.playSound,
        // so no other client gets it; the seed comes from the player's random source.
        player.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                SoundSource.HOSTILE, x, y, z, volume, pitch, player.getRandom().nextLong()));
    }

    /**
     * Keyed by player UUID. Records are created lazily through newHaunt, stay after logout, and
     * are only dropped by reset.
     */
    private static final Map<UUID, Haunt> HAUNTS = new HashMap<>();

    /**
     * Ticks between player checks in the level hook: two seconds at 20 ticks per second.
     */
    private static final int CHECK_INTERVAL = 40;
    /**
     * The night runs from dayTime 12500 (inclusive) to 23500 (exclusive) within each 24000-tick
     * day.
     */
    private static final long NIGHT_START = 12500;
    private static final long NIGHT_END = 23500;

    // Daytime appearance chance: starts at the initial value and rises each night up to the cap.
    private static final float DAY_CHANCE_INITIAL = 0.15f;
    private static final float DAY_CHANCE_STEP = 0.10f;
    private static final float DAY_CHANCE_CAP = 0.60f;
    private static final int DAY_RETRY = 3600;
    /**
     * Nights after daytimeStartNight before a daytime appearance may also be a hunt.
     */
    private static final int DAY_HUNT_EXTRA_NIGHTS = 3;

    /** Brings all haunt timers close to now. */
    public static void fastForwardTimers(MinecraftServer server) {
        // Uses the overworld clock because every timer is compared with overworld game time in the
        // level hook.
        long now = server.overworld().getGameTime();
        HAUNTS.values().forEach(h -> {
            h.nextAt = now + 100;
            // bedCheckAt 0 makes the dev-mode bed roll due at once, and silenceUntil 0 lifts the
            // quiet period; abduction and wall timers are left alone.
            h.bedCheckAt = 0;
            h.mischiefAt = now + 200;
            h.phantomAt = now + 150;
            h.glimpseAt = now + 100;
            h.distantAt = now + 100;
            h.possessAt = now + 100;
            h.silenceUntil = 0;
        });
    }

    public static void init() {
        // Every 2 seconds: send status and action state to the clients.
        Platform.I.onServerTickEnd(server -> {
            // Uses the server tick counter rather than a level clock, so the broadcast keeps its
            // pace whatever the level time.
            if (server.getTickCount() % 40 == 0) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (!p.isSpectator()) {
                        ArazStatusPayload.update(Compat.world(p), p, false);
                        ArazActionPayload.update(Compat.world(p), p, false);
                    }
                }
            }
        });
        // Counts only overworld breaks by non-spectators, and by creative players only in dev
        // mode. Each break adds a little noise, a depth sample and a chance of a mining glimpse.
        Platform.I.onBlockBroken((world, player, pos, state, be) -> {
            if (world instanceof ServerLevel sl && player instanceof ServerPlayer sp
                    && sl.dimension() == Level.OVERWORLD && !sp.isSpectator()
                    && (!sp.isCreative() || DevMode.on)) {
                addNoise(sp, 0.02f);
                mineSample(sl, sp, pos);
                tryMiningGlimpse(sl, sp, pos);
            }
        });
        Platform.I.onLevelTickEnd(level -> {
            if (level.dimension() != Level.OVERWORLD) {
                return;
            }
            // These run every tick so delayed sounds, abduction walks and disguise checks keep
            // their timing; the per-player checks below run only every CHECK_INTERVAL ticks.
            tickDelayedSounds(level);
            tickAbductions(level);
            PossessionManager.tick(level);
            HauntedHerd.tick(level);
            tickDisguises(level);
            PortalRuin.tickLevel(level);
            if (level.getGameTime() % CHECK_INTERVAL != 0) {
                return;
            }

            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) {
                    continue;
                }
                if (player.isCreative()) {
                    // Creative: no haunt; a one-time hint if no Araz is nearby.
                    boolean arazNear = !level.getEntitiesOfClass(
                            ArazEntity.class,
                            player.getBoundingBox().inflate(64),
                            LivingEntity::isAlive).isEmpty();
                    // add returns false for a UUID that is already in the set, so each player gets
                    // the hint once until reset.
                    if (!arazNear && CREATIVE_TOLD.add(player.getUUID())) {
                        player.sendSystemMessage(Component.translatable("araz.ipucu.yaratici")
                                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                    }
                    // Camp and portal ruin keep ticking in creative.
                    Camp.tickPlayer(level, player);
                    PortalRuin.tickPlayer(level, player);
                    continue;
                }
                tickPlayer(level, player);
            }
        });
    }

    /**
     * Players who have already had the creative hint; cleared by reset.
     */
    private static final Set<UUID> CREATIVE_TOLD = ConcurrentHashMap.newKeySet();

    // Prank types: 0 hotbar shuffle, 1 footsteps behind, 2 name sign, 3 chest shuffle, 4 soul torches.
    static final int PRANK_HOTBAR = 0, PRANK_FOOTSTEPS = 1, PRANK_SIGN = 2, PRANK_CHEST = 3, PRANK_TORCH = 4;

    /**
     * "I called him": provokes Araz for this player. Returns true if the player
     * had no provoked encounters left.
     */
    public static boolean provoke(ServerPlayer player, ServerLevel level) {
        ArazTracker t = ArazTracker.get(level.getServer());
        boolean slain = t.isSlain(player.getUUID());
        // Clearing the slain mark lets tickPlayer, which returns early for slain players, run the
        // haunt again.
        t.clearSlain(player.getUUID());
        // Creates the record if needed, so provoking works before the player's first tick.
        Haunt h = HAUNTS.computeIfAbsent(player.getUUID(), id -> newHaunt(level, id));
        boolean firstTime = h.provokedEncounters <= 0;
        // A memory is added on a return after being slain (weight 2) or on the first provocation
        // (weight 3); provoking again while encounters remain adds none.
        if (slain || firstTime) {
            t.addMemory(player.getUUID(), slain ? "_ani_donus" : "_ani_cagri", slain ? 2 : 3);
        }
        t.markIntroDone(player.getUUID());
        ArazStatusPayload.summonedAtAltar(level, player);
        ArazStatusPayload.update(level, player, false);
        h.provokedEncounters = 5; // set to 5, not added on top
        h.introPending = false;
        // Pulls the next encounter to 200-399 ticks from now, but keeps an already earlier
        // schedule.
        h.nextAt = Math.min(h.nextAt, level.getGameTime() + 200 + level.getRandom().nextInt(200));
        // Shortens the silence so it ends no later than that encounter; otherwise canAppear would
        // refuse it and tickPlayer would wait for the silence.
        h.silenceUntil = Math.min(h.silenceUntil, h.nextAt);
        // With ritualUntil at 0, ritualPeace reports false at once.
        h.ritualUntil = 0;
        return firstTime;
    }

    /** Schedules an encounter in a few seconds unless the intro is still pending. */
    public static void forceEncounterNow(ServerPlayer player, ServerLevel level) {
        Haunt h = HAUNTS.computeIfAbsent(player.getUUID(), id -> newHaunt(level, id));
        if (!h.introPending) {
            // Due in 60 ticks (three seconds). The intro-pending case is left alone, so spawnIntro
            // keeps control of the first visit.
            h.nextAt = level.getGameTime() + 60;
            h.silenceUntil = 0;
            h.provokedEncounters = Math.max(h.provokedEncounters, 3);
        }
    }

    /** Is the intro still pending, or is there no haunt yet? */
    public static boolean isIntroPending(UUID playerId) {
        Haunt h = HAUNTS.get(playerId);
        // No record counts as pending; a new record also starts pending until the tracker has the
        // intro.
        return h == null || h.introPending;
    }

    private static void markActive(Haunt h, ServerLevel level) {
        h.active = true;
        // Starts the 2000-tick watchdog in rescueValve; reportAlive refreshes it while the
        // encounter runs.
        h.activeSince = level.getGameTime();
        armSilence(h, level);
        if (isNightTime(level)) {
            h.appearedTonight = true; // for the sleepless advancement
        }
    }

    static boolean isNightTime(ServerLevel level) {
        // Example: dayTime 36000 gives 12000, before 12500, so not night; 37000 gives 13000, which
        // is night.
        long dayTime = Compat.dayTime(level) % 24000;
        return dayTime >= NIGHT_START && dayTime < NIGHT_END;
    }

    /** Natural encounters enabled, or provoked encounters left. */
    private static boolean naturalAllowed(Haunt h) {
        return ModConfig.get().naturalEncountersEnabled() || h.provokedEncounters > 0;
    }

    private static boolean canAppear(Haunt haunt, ServerLevel level) {
        // Every figure-spawning path checks this: no running encounter, intro done, natural or
        // provoked encounters allowed, and the silence over (ignored in dev mode).
        return !haunt.active && !haunt.introPending && naturalAllowed(haunt)
                && (DevMode.on || level.getGameTime() >= haunt.silenceUntil);
    }

    /** Is the spot dark enough (light level 7 or less)? */
    private static boolean isDarkSpot(ServerLevel level, BlockPos pos) {
        return level.getMaxLocalRawBrightness(pos) <= 7;
    }

    /**
     * The given spot if dark, otherwise a dark ground spot within two blocks;
     * null if there is none.
     */
    private static BlockPos shadedSpot(ServerLevel level, BlockPos pos) {
        if (pos == null) {
            return null;
        }
        if (isDarkSpot(level, pos)) {
            return pos;
        }
        // Rings of Chebyshev radius 1 and then 2 (8 and 16 cells). findGround starts 2 blocks
        // higher, so it covers pos.y + 6 down to pos.y - 8, but only spots within 2 blocks of
        // pos.y are taken.
        for (int r = 1; r <= 2; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    BlockPos g = findGround(level, pos.getX() + dx, pos.getY() + 2, pos.getZ() + dz);
                    if (g != null && Math.abs(g.getY() - pos.getY()) <= 2 && isDarkSpot(level, g)) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    /** Dark sky or deep underground. */
    private static boolean inDarkness(ServerLevel level, ServerPlayer player) {
        // Sky darkening of 4 or more, or feet below y 40; tickPlayer and replyWithVoice repeat the
        // same test inline.
        return level.getSkyDarken() >= 4 || player.getY() < 40;
    }

    /** Daytime appearance chance for this player; 0 if disabled or too early. */
    private static float daytimeChance(ServerLevel level, ServerPlayer player) {
        // A negative daytimeStartNight turns daytime appearances off entirely.
        int start = ModConfig.get().daytimeStartNight();
        if (start < 0) {
            return 0f;
        }
        int nights = ArazTracker.get(level.getServer()).nights(player.getUUID());
        if (nights < start) {
            return 0f;
        }
        // Example with start 2: night 2 gives 0.15, night 5 gives 0.45, and night 7 would give
        // 0.65 but is capped at 0.60.
        return Math.min(DAY_CHANCE_CAP, DAY_CHANCE_INITIAL + (nights - start) * DAY_CHANCE_STEP);
    }

    /** Daytime hunts are allowed a few nights after daytime appearances start. */
    private static boolean daytimeHuntAllowed(ServerLevel level, ServerPlayer player) {
        int start = ModConfig.get().daytimeStartNight();
        // Example: with start 2, daytime hunts are allowed from night 5.
        return start >= 0
                && ArazTracker.get(level.getServer()).nights(player.getUUID()) >= start + DAY_HUNT_EXTRA_NIGHTS;
    }

    /** Arms the silence between appearances. */
    private static void armSilence(Haunt h, ServerLevel level) {
        // Example: a configured delay of 6000 ticks becomes 3000 while provoked encounters remain.
        int delay = ModConfig.get().appearanceDelayTicks();
        if (h.provokedEncounters > 0) {
            delay /= 2;
        }
        // Math.max keeps a later silence that is already armed, so this call can only extend the
        // quiet period, never shorten it.
        h.silenceUntil = Math.max(h.silenceUntil, level.getGameTime() + delay);
    }

    /** The player has seen the intro. */
    public static void markIntroSeen(ServerPlayer player) {
        Haunt h = HAUNTS.get(player.getUUID());
        if (h != null) {
            h.introPending = false;
        }
        // The greeting line is sent only when markIntroDone returns true; the flag on the record
        // is cleared either way.
        if (player.level() instanceof ServerLevel serverLevel
                && ArazTracker.get(serverLevel.getServer()).markIntroDone(player.getUUID())) {
            ArazSpeechPayload.say(player, "araz.soz.tanisma");
        }
    }

    /** Pushes every haunt timer the given number of ticks into the future. */
    public static void pushBackHaunt(ServerPlayer player, int ticks) {
        if (player.level() instanceof ServerLevel level) {
            // Creates the record if needed, so the delay also covers a player whose first tick has
            // not yet run.
            Haunt h = HAUNTS.computeIfAbsent(player.getUUID(), id -> newHaunt(level, id));
            // Also clears the active flag, provoked count and noise. abductionAt, possessAt and
            // bedCheckAt are not moved.
            h.active = false;
            h.nextAt = level.getGameTime() + ticks;
            h.mischiefAt = level.getGameTime() + ticks;
            h.phantomAt = level.getGameTime() + ticks;
            h.glimpseAt = level.getGameTime() + ticks;
            h.distantAt = level.getGameTime() + ticks;
            h.wallAt = level.getGameTime() + ticks;
            h.voiceReplyAt = level.getGameTime() + ticks;
            h.provokedEncounters = 0;
            h.noise = 0;
            h.silenceUntil = level.getGameTime() + ticks;
            h.ritualUntil = level.getGameTime() + ticks;
        }
    }

    /** Is the ritual peace still in effect? */
    public static boolean ritualPeace(ServerLevel level, UUID player) {
        Haunt h = HAUNTS.get(player);
        return h != null && level.getGameTime() < h.ritualUntil;
    }

    /** Torches and lit campfires. */
    private static boolean isSnuffableLight(BlockState st) {
        // By operator precedence the campfire checks are grouped with the LIT test, so every torch
        // counts while campfires count only when lit.
        return st.is(Blocks.TORCH) || st.is(Blocks.WALL_TORCH) || st.is(Blocks.SOUL_TORCH)
                || st.is(Blocks.SOUL_WALL_TORCH)
                || (st.is(Blocks.CAMPFIRE) || st.is(Blocks.SOUL_CAMPFIRE))
                && st.getValue(CampfireBlock.LIT);
    }

    private static List<BlockPos> findLights(ServerLevel level, ServerPlayer player, int limit) {
        // Default search radius of 12 blocks.
        return findLights(level, player, limit, 12);
    }

    /**
     * Scans a (2*horiz+1)-block square from 3 below to 4 above the feet, in x, z, y order, and
     * stops at 'limit' hits. The result is therefore the first lights in scan order, not the
     * nearest. With horiz 12 that is up to 25*25*8 = 5000 states.
     */
    private static List<BlockPos> findLights(ServerLevel level, ServerPlayer player, int limit, int horiz) {
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        BlockPos c = player.blockPosition();
        for (int dx = -horiz; dx <= horiz && found.size() < limit; dx++) {
            for (int dz = -horiz; dz <= horiz && found.size() < limit; dz++) {
                for (int dy = -3; dy <= 4 && found.size() < limit; dy++) {
                    cur.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                    if (isSnuffableLight(level.getBlockState(cur))) {
                        // immutable() is needed because cur is reused for every position.
                        found.add(cur.immutable());
                    }
                }
            }
        }
        return found;
    }

    /** Is there a snuffable light nearby? Cached for 100 ticks. */
    private static boolean hasLight(ServerLevel level, ServerPlayer player) {
        Haunt h = HAUNTS.get(player.getUUID());
        long now = level.getGameTime();
        // Returns the cached answer while it is fresh; players without a record scan every time
        // and cache nothing.
        if (h != null && now < h.lightCacheExpiry) {
            return h.lightCache;
        }
        // Limit 1 stops the scan at the first light found.
        boolean v = !findLights(level, player, 1).isEmpty();
        if (h != null) {
            h.lightCache = v;
            h.lightCacheExpiry = now + 100;
        }
        return v;
    }

    /**
     * Puts out the torches and campfires around the player. True = at least one
     * light was put out.
     */
    private static boolean snuffLights(ServerLevel level, ServerPlayer player) {
        int pers = lightPersistence(HAUNTS.get(player.getUUID()));
        // Persistence widens the sweep: level 0 snuffs up to 3 lights within 12 blocks, level 2 up
        // to 7 within 18, and level 3 up to 9 within 20 (12 + 9 capped at 20).
        List<BlockPos> lights = findLights(level, player, 3 + 2 * pers, Math.min(20, 12 + 3 * pers));
        Haunt lh = HAUNTS.get(player.getUUID());
        if (lh != null) {
            lh.lightCacheExpiry = 0; // lights changed; recalculate next time
        }
        if (lights.isEmpty()) {
            return false;
        }
        // One snuff sound at the player, then an extinguish sound at each light as it goes out.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.SNUFF_SOUND, SoundSource.HOSTILE, 0.9f, 1.0f);
        for (BlockPos pos : lights) {
            BlockState st = level.getBlockState(pos);
            // Campfires stay and are only unlit; torches are removed.
            if (st.is(Blocks.CAMPFIRE) || st.is(Blocks.SOUL_CAMPFIRE)) {
                level.setBlockAndUpdate(pos, st.setValue(CampfireBlock.LIT, false));
            } else {
                level.removeBlock(pos, false);
            }
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.7f, 0.6f);
        }
        return true;
    }

    // Weights of the prank types, indexed by prank type.
    private static final int[] PRANK_WEIGHTS = {20, 25, 20, 15, 20};

    private static boolean doPrank(ServerLevel level, ServerPlayer player, Haunt h) {
        // Light mode never touches items or the world.
        if (ModConfig.get().lightModeEnabled()) {
            return false;
        }
        RandomSource r = level.getRandom();
        // tried marks types already drawn, so each draw leaves them out. Marking the last type
        // first means the same prank is not picked twice in a row while another can still run.
        boolean[] tried = new boolean[PRANK_WEIGHTS.length];
        int last = h.lastPrank;
        if (last >= 0 && last < tried.length) {
            tried[last] = true; // tried again only as a fallback
        }
        // Weighted draw without replacement.
        for (int pick; (pick = pickWeighted(r, tried)) >= 0; ) {
            tried[pick] = true;
            // A roll of 0 or more means the prank happened; the value is the delay before the
            // giggle.
            int roll = tryPrank(level, player, pick);
            if (roll >= 0) {
                h.lastPrank = pick;
                giggle(level, player, roll);
                return true;
            }
        }
        // Fallback: the previous prank type.
        if (last >= 0 && last < tried.length) {
            // lastPrank already holds this type, so it is not written again.
            int roll = tryPrank(level, player, last);
            if (roll >= 0) {
                giggle(level, player, roll);
                return true;
            }
        }
        return false;
    }

    /** Weighted draw without replacement; -1 = everything was tried. */
    private static int pickWeighted(RandomSource r, boolean[] tried) {
        // Example: with type 1 tried, total is 20+20+15+20 = 75. A roll of 30 leaves 10 after type
        // 0, skips type 1 and goes negative at type 2, so type 2 is picked.
        int total = 0;
        for (int i = 0; i < PRANK_WEIGHTS.length; i++) {
            if (!tried[i]) {
                total += PRANK_WEIGHTS[i];
            }
        }
        if (total <= 0) {
            return -1;
        }
        int roll = r.nextInt(total);
        for (int i = 0; i < PRANK_WEIGHTS.length; i++) {
            if (tried[i]) {
                continue;
            }
            roll -= PRANK_WEIGHTS[i];
            if (roll < 0) {
                return i;
            }
        }
        // Not reached while total is positive, because the roll is always below the sum of the
        // untried weights.
        return -1;
    }

    /** Performs one prank type. -1 = not done, otherwise the delay in ticks before the giggle. */
    private static int tryPrank(ServerLevel level, ServerPlayer player, int which) {
        return switch (which) {
            case PRANK_HOTBAR -> shuffleHotbar(player) ? 30 : -1;
            // footstepsBehind returns at least 24 ticks, so this type never fails once drawn; the
            // giggle follows 20 ticks after the last step.
            case PRANK_FOOTSTEPS -> footstepsBehind(level, player) + 20;
            case PRANK_SIGN -> nameSign(level, player) ? 40 : -1;
            case PRANK_CHEST -> shuffleChest(level, player) ? 30 : -1;
            case PRANK_TORCH -> blueTorches(level, player) ? 30 : -1;
            default -> -1;
        };
    }

    /** A giggle from a random direction 14 blocks away. */
    private static void giggle(ServerLevel level, ServerPlayer player, int delay) {
        double angle = level.getRandom().nextDouble() * Math.PI * 2;
        // At least 10 ticks, so the giggle never lands in the same tick as the prank.
        playLaterAt(player, Araz.GIGGLE_SOUND, Math.max(10, delay),
                new Vec3(player.getX() + Math.cos(angle) * 14, player.getEyeY(),
                        player.getZ() + Math.sin(angle) * 14), 1.0f, 0.9f);
    }

    /** Swaps two filled hotbar slots. */
    private static boolean shuffleHotbar(ServerPlayer player) {
        // Not while another menu is open.
        if (player.containerMenu != player.inventoryMenu) {
            return false;
        }
        Inventory inv = player.getInventory();
        List<Integer> chosen = new ArrayList<>();
        // Collects the filled hotbar slots 0-8; a swap needs two different filled ones.
        for (int i = 0; i < 9; i++) {
            if (!inv.getItem(i).isEmpty()) {
                chosen.add(i);
            }
        }
        if (chosen.size() < 2) {
            return false;
        }
        RandomSource random = player.getRandom();
        // Removing the first pick from the list guarantees that j differs from i.
        int i = chosen.remove(random.nextInt(chosen.size()));
        int j = chosen.get(random.nextInt(chosen.size()));
        ItemStack tmp = inv.getItem(i);
        inv.setItem(i, inv.getItem(j));
        inv.setItem(j, tmp);
        // broadcastChanges sends the swapped slots to the client.
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Footsteps on the player's ground material approaching from behind, heard only
     * by the player. Returns the total delay in ticks.
     */
    private static int footstepsBehind(ServerLevel level, ServerPlayer player) {
        RandomSource r = level.getRandom();
        Vec3 fw = player.getViewVector(1f);
        // Horizontal unit vector of the view; when the player looks straight up or down it falls
        // back to +x.
        double hl = Math.sqrt(fw.x * fw.x + fw.z * fw.z);
        double fx = hl < 1e-4 ? 1 : fw.x / hl, fz = hl < 1e-4 ? 0 : fw.z / hl;
        BlockState ground = level.getBlockState(player.blockPosition().below());
        // Air below the player falls back to stone steps.
        SoundEvent step = ground.isAir() ? SoundEvents.STONE_STEP : ground.getSoundType().getStepSound();
        int count = 4 + r.nextInt(3);
        int delay = 0;
        for (int i = 0; i < count; i++) {
            // Distances fall evenly from 8 to 2 blocks behind the player: with 4 steps they are 8,
            // 6, 4 and 2. Volume rises from 0.45 to 0.85 over the same steps.
            double dist = 8 - 6.0 * i / (count - 1);
            Vec3 at = new Vec3(player.getX() - fx * dist, player.getY(), player.getZ() - fz * dist);
            float vol = 0.45f + 0.4f * i / (count - 1); // the nearer, the louder
            playLaterAtOnlyFor(player, step, delay, at, vol, 0.7f + r.nextFloat() * 0.08f);
            // Each step comes 6-8 ticks after the last; the sum returned becomes the base of the
            // giggle delay.
            delay += 6 + r.nextInt(3);
        }
        return delay;
    }

    /** Places a sign with the player's name in front of the player. */
    private static boolean nameSign(ServerLevel level, ServerPlayer player) {
        Vec3 fw = player.getViewVector(1f);
        double hl = Math.sqrt(fw.x * fw.x + fw.z * fw.z);
        // A vertical view has no horizontal direction to place the sign in.
        if (hl < 1e-4) {
            return false;
        }
        double fx = fw.x / hl, fz = fw.z / hl;
        BlockState sign = Blocks.OAK_SIGN.defaultBlockState();
        // A random starting distance of 3-6, then the other three.
        int start = 3 + level.getRandom().nextInt(4);
        for (int k = 0; k < 4; k++) {
            // Cycles through 3-6 from the random start: start 5 tries 5, 6, 3 and then 4 blocks
            // ahead.
            int d = 3 + (start - 3 + k) % 4;
            BlockPos target = findGround(level, Mth.floor(player.getX() + fx * d),
                    Mth.floor(player.getY()), Mth.floor(player.getZ() + fz * d));
            // Not in water.
            if (target != null && level.getFluidState(target).isEmpty()
                    && level.getFluidState(target.below()).isEmpty()
                    && Math.abs(target.getY() - player.getBlockY()) <= 3
                    && sign.canSurvive(level, target)) {
                // signRotation turns the face of the sign toward the player.
                level.setBlockAndUpdate(target, sign.setValue(StandingSignBlock.ROTATION,
                        signRotation(target, player)));
                if (level.getBlockEntity(target) instanceof SignBlockEntity be) {
                    Compat.writeSign(be, Component.empty(),
                            Component.literal(Compat.profileName(player) + ","),
                            Component.translatable("araz.saka.tabela.satir"));
                }
                return true;
            }
        }
        return false;
    }

    /** Shuffles the contents of a nearby chest or barrel among its slots. */
    private static boolean shuffleChest(ServerLevel level, ServerPlayer player) {
        if (!ModConfig.get().chestShuffling()) {
            return false;
        }
        // findBlockNear returns the first chest, trapped chest or barrel in its scan order within
        // 12 blocks.
        BlockPos blockPos = findBlockNear(level, player.blockPosition(), 12,
                st -> st.is(Blocks.CHEST) || st.is(Blocks.TRAPPED_CHEST) || st.is(Blocks.BARREL));
        if (blockPos == null) {
            return false;
        }
        if (!(level.getBlockEntity(blockPos) instanceof Container chest)) {
            return false;
        }
        int size = chest.getContainerSize();
        List<ItemStack> list = new ArrayList<>(size);
        int nonEmpty = 0;
        for (int i = 0; i < size; i++) {
            ItemStack s = chest.getItem(i);
            list.add(s);
            if (!s.isEmpty()) {
                nonEmpty++;
            }
        }
        // Fewer than two slots, or nothing in the container, would give no visible change, so the
        // prank reports failure.
        if (size < 2 || nonEmpty == 0) {
            return false;
        }

        // Up to four tries to get an order that differs from the original.
        Random rnd = new Random(level.getRandom().nextLong());
        List<ItemStack> shuffled = new ArrayList<>(list);
        for (int tries = 0; tries < 4; tries++) {
            Collections.shuffle(shuffled, rnd);
            // At most four shuffles; the loop stops at the first order that differs from the
            // original list.
            if (!shuffled.equals(list)) {
                break;
            }
        }
        for (int i = 0; i < size; i++) {
            chest.setItem(i, shuffled.get(i));
        }
        // setChanged marks the container for saving; the closing sound goes only to the player.
        chest.setChanged();
        playOnlyTo(player, SoundEvents.CHEST_CLOSE, blockPos.getX() + 0.5, blockPos.getY() + 0.5,
                blockPos.getZ() + 0.5, 0.35f, 0.85f);
        return true;
    }

    /** Turns up to 12 nearby torches into soul torches. */
    private static boolean blueTorches(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        BlockPos.MutableBlockPos mutableBlockPos = new BlockPos.MutableBlockPos();
        int changed = 0;
        // Scans 21x21 columns from 3 below to 4 above the feet and stops after 12 replacements.
        for (int x = -10; x <= 10 && changed < 12; x++) {
            for (int z = -10; z <= 10 && changed < 12; z++) {
                for (int y = -3; y <= 4 && changed < 12; y++) {
                    mutableBlockPos.set(base.getX() + x, base.getY() + y, base.getZ() + z);
                    BlockState state = level.getBlockState(mutableBlockPos);
                    BlockState replacement;
                    if (state.is(Blocks.TORCH)) {
                        replacement = Blocks.SOUL_TORCH.defaultBlockState();
                    } else if (state.is(Blocks.WALL_TORCH)) {
                        // Wall torches keep their facing, so the soul torch stays on the same
                        // wall.
                        replacement = Blocks.SOUL_WALL_TORCH.defaultBlockState()
                                .setValue(WallTorchBlock.FACING, state.getValue(WallTorchBlock.FACING));
                    } else {
                        continue;
                    }
                    level.setBlockAndUpdate(mutableBlockPos, replacement);
                    changed++;
                }
            }
        }
        if (changed == 0) {
            return false;
        }
        playOnlyTo(player, SoundEvents.FIRE_EXTINGUISH, player.getX(), player.getEyeY(), player.getZ(), 0.25f, 1.6f);
        return true;
    }

    /** Voice decision: a tactical order chosen by the player's voice. */
    public static void voiceIntent(ServerPlayer player, int code) {
        try {
            handleVoiceIntent(player, code);
        } finally {
            // The action state is sent whatever the result.
            if (player.level() instanceof ServerLevel sl) {
                ArazActionPayload.update(sl, player, true);
            }
        }
    }

    /** Why voice decisions are blocked for the player right now; null = not blocked. */
    private static String voiceBlocker(ServerLevel level, ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) {
            return "creative/spectator mode";
        }
        if (level.dimension() != Level.OVERWORLD) {
            return "outside the overworld";
        }
        // Only status 1 from ArazStatusPayload.compute allows voice decisions; any other value is
        // logged as the reason.
        int status = ArazStatusPayload.compute(level, player);
        if (status != 1) {
            return "conversation status " + status;
        }
        return null;
    }

    private static void handleVoiceIntent(ServerPlayer player, int code) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        String blocked = voiceBlocker(level, player);
        if (blocked != null) {
            Araz.LOGGER.info("Araz: Voice decision {} ignored: {}", code, blocked);
            return;
        }
        Haunt haunt = HAUNTS.computeIfAbsent(player.getUUID(), id -> newHaunt(level, id));
        long now = level.getGameTime();
        // Codes outside 1..7 are dropped without a log line. Codes 6 and 7 pass this check but
        // applyVoiceIntent has no case for them, so they log as not applied.
        if (code > 0 && code < haunt.voiceIntentAt.length) {
            if (!DevMode.on && now < haunt.voiceIntentAt[code]) {
                // Integer division floors the ticks left to whole seconds in the log.
                Araz.LOGGER.info("Araz: Voice decision {} ignored: cooldown ({} s left)", code,
                        (haunt.voiceIntentAt[code] - now) / 20);
                return;
            }
            // The cooldown is only set once a decision has actually been applied.
            boolean applied = applyVoiceIntent(level, player, haunt, code, now);
            Araz.LOGGER.info("Araz: Voice decision {} → {}", code, applied ? "applied" : "could not be applied");
        }
    }

    /** Is any Araz for this player (or without a victim) within 160 blocks? */
    static boolean anyArazNear(ServerLevel level, ServerPlayer player) {
        // Counts figures of this player or with no victim within 160 blocks. This query is also
        // where distant watchers in chunks that no longer tick are discarded, so every caller
        // prunes them as a side effect.
        boolean any = false;
        for (ArazEntity a : level.getEntitiesOfClass(ArazEntity.class,
                player.getBoundingBox().inflate(160),
                a -> a.isAlive() && (a.getVictim() == null || a.getVictim() == player))) {
            if (a.isDistantWatch() && !level.isPositionEntityTicking(a.blockPosition())) {
                a.discard(); // distant watchers in non-ticking chunks are cleaned up
            } else {
                any = true;
            }
        }
        return any;
    }

    private static ArazEntity nearbyAraz(ServerLevel level, ServerPlayer player) {
        // Within 48 blocks, owned by this player and not a distant watch; the first match of the
        // query is returned, not necessarily the nearest.
        return level.getEntitiesOfClass(ArazEntity.class, player.getBoundingBox().inflate(48),
                a -> a.isAlive() && a.getVictim() == player && !a.isDistantWatch()).stream().findFirst().orElse(null);
    }

    /**
     * Dismisses every Araz haunting this player. True = all of them are gone;
     * false = at least one could not be removed.
     */
    static boolean dismissOthers(ServerLevel level, ServerPlayer player) {
        boolean clear = true;
        for (ArazEntity a : level.getEntitiesOfClass(ArazEntity.class,
                player.getBoundingBox().inflate(160),
                a -> a.isAlive() && a.getVictim() == player)) {
            // isRemoved is read after each dismissal, so one figure that stays makes the result
            // false; callers then give up on the new spawn.
            a.dismissSilently();
            clear &= a.isRemoved();
        }
        return clear;
    }

    /** A shaded ground spot at the given distance in the direction the player is looking. */
    private static BlockPos approachSpot(ServerLevel level, ServerPlayer player, double dist) {
        Vec3 fw = player.getViewVector(1f);
        // The 1e-4 floor avoids a division by zero when the view is vertical; the target then
        // falls close to the player's own column.
        double hl = Math.max(1e-4, Math.sqrt(fw.x * fw.x + fw.z * fw.z));
        BlockPos target = findGround(level, Mth.floor(player.getX() + fw.x / hl * dist),
                Mth.floor(player.getY()), Mth.floor(player.getZ() + fw.z / hl * dist));
        return shadedSpot(level, target);
    }

    /**
     * Can the voice action be carried out right now? Intents: 1 approach, 2 attack,
     * 3 away, 4 prank, 5 torches.
     */
    private static boolean actionPossible(ServerLevel level, ServerPlayer player, Haunt h, ArazEntity near, int code) {
        boolean lightMode = ModConfig.get().lightModeEnabled();
        // Before stage 2 the approach and prank orders are refused.
        boolean earlyNights = stage(level, player) < 2;
        return switch (code) {
            // Approach needs either a figure that is not hunting, or no running encounter with
            // natural or provoked encounters allowed, and in both cases a shaded spot 5 blocks
            // ahead.
            case 1 -> !earlyNights && (near == null || !near.isHuntMode())
                    && (near != null || (!h.active && naturalAllowed(h)))
                    && approachSpot(level, player, 5) != null;
            // Attack only needs a figure or a free slot; the stage is judged separately by
            // isPatient, so actionStatus can report -2 for it.
            case 2 -> !lightMode && (near != null || (!h.active && naturalAllowed(h)));
            // Away needs a present figure that is not hunting.
            case 3 -> near != null && !near.isHuntMode();
            case 4 -> !lightMode && !earlyNights;
            // Reads the 100-tick light cache, so a freshly placed torch may not show at once.
            case 5 -> ModConfig.get().lightSnuffing() && hasLight(level, player);
            default -> false;
        };
    }

    /**
     * One value per action in ArazActionPayload.ORDER: -1 = not possible, -2 = attack
     * held back by patience, 0 = ready, otherwise the cooldown left in seconds.
     */
    static int[] actionStatus(ServerLevel level, ServerPlayer player) {
        // Every slot starts at -1 and stays so when the player is in another level or voice
        // decisions are blocked.
        int[] s = {-1, -1, -1, -1, -1};
        if (player.level() != level || voiceBlocker(level, player) != null) {
            return s;
        }
        Haunt h = HAUNTS.computeIfAbsent(player.getUUID(), id -> newHaunt(level, id));
        ArazEntity near = nearbyAraz(level, player);
        long now = level.getGameTime();
        for (int i = 0; i < ArazActionPayload.ORDER.length; i++) {
            int code = ArazActionPayload.ORDER[i];
            if (!actionPossible(level, player, h, near, code)) {
                continue;
            }
            if (code == 2 && isPatient(level, player)) {
                s[i] = -2;
                continue;
            }
            long left = DevMode.on ? 0 : h.voiceIntentAt[code] - now;
            // Rounds ticks up to whole seconds: 21 ticks left gives 2, 20 gives 1, and 0 or less
            // is ready.
            s[i] = left <= 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, (left + 19) / 20);
        }
        return s;
    }

    /** Attack orders are refused before stage 3. */
    private static boolean isPatient(ServerLevel level, ServerPlayer player) {
        return stage(level, player) < 3;
    }

    private static boolean applyVoiceIntent(ServerLevel level, ServerPlayer player, Haunt h, int code, long now) {
        // Each case checks actionPossible again here, so an order the client sent from an older
        // actionStatus cannot skip it.
        ArazEntity near = nearbyAraz(level, player);
        switch (code) {
            case 1 -> { // approach
                if (!actionPossible(level, player, h, near, code)) {
                    return false;
                }
                // Tries 4-6 blocks ahead first, then exactly 5, the distance actionPossible
                // tested.
                BlockPos spot = approachSpot(level, player, 4 + level.getRandom().nextDouble() * 2);
                if (spot == null) {
                    spot = approachSpot(level, player, 5);
                }
                if (spot == null) {
                    return false;
                }
                // Clear every Araz of this player first.
                if (near != null) {
                    near.vanish();
                    if (!near.isRemoved()) {
                        return false;
                    }
                }
                if (!dismissOthers(level, player)) {
                    return false;
                }
                if (!placeCloseVisitor(level, player, h.profile, spot, VoiceLine.IM_HERE)) {
                    return false;
                }
                markActive(h, level);
                // Cooldowns in ticks: approach 600 (30 s), attack 1800, away 200, prank 3600,
                // torches 900. Each is set only after its action succeeded.
                h.voiceIntentAt[1] = now + 600;
                return true;
            }
            case 2 -> { // attack
                if (!actionPossible(level, player, h, near, code)) {
                    return false;
                }
                if (isPatient(level, player)) {
                    Araz.LOGGER.info("Araz: Voice attack decision rejected: patience (still the early nights)");
                    return false;
                }
                // With a figure present the order turns it into a hunt; otherwise a fresh hunting
                // encounter is spawned without tree hiding, after every other figure is dismissed.
                if (near != null) {
                    if (!near.isHuntMode()) {
                        near.escalateToHunt();
                    }
                } else {
                    if (!dismissOthers(level, player)) {
                        return false;
                    }
                    if (!spawnEncounter(level, player, h.profile, true, false, h, false)) {
                        return false;
                    }
                    markActive(h, level);
                }
                h.voiceIntentAt[2] = now + 1800;
                return true;
            }
            case 3 -> { // away
                if (!actionPossible(level, player, h, near, code)) {
                    return false;
                }
                // near is not null here, because actionPossible for code 3 requires it.
                near.vanish();
                if (!near.isRemoved()) {
                    return false;
                }
                h.voiceIntentAt[3] = now + 200;
                return true;
            }
            case 4 -> { // prank
                if (!actionPossible(level, player, h, near, code) || !doPrank(level, player, h)) {
                    return false;
                }
                h.voiceIntentAt[4] = now + 3600;
                return true;
            }
            case 5 -> { // torches; falls back to approach
                if (actionPossible(level, player, h, near, code) && snuffLights(level, player)) {
                    h.voiceIntentAt[5] = now + 900;
                    return true;
                }
                // Falls back to approach only when its own cooldown has passed; a successful
                // fallback sets the approach cooldown, not the torch one.
                return (DevMode.on || now >= h.voiceIntentAt[1])
                        && applyVoiceIntent(level, player, h, 1, now);
            }
            default -> {
                return false;
            }
        }
    }

    /** Is an encounter with this player currently active? */
    public static boolean isActivelyHaunted(UUID playerId) {
        Haunt h = HAUNTS.get(playerId);
        return h != null && h.active;
    }

    private static Haunt newHaunt(ServerLevel level, UUID id) {
        Haunt h = new Haunt();
        // Before the intro the first attempt is 3600 ticks away and the deadline 7200 (1200 in dev
        // mode).
        if (!ArazTracker.get(level.getServer()).isIntroDone(id)) {
            h.introPending = true;
            h.introDeadline = level.getGameTime() + (DevMode.on ? 1200 : 7200);
            h.nextAt = level.getGameTime() + 3600;
        } else {
            // After the intro the first encounter is 4800-9599 ticks away, scaled by the
            // configured interval.
            h.nextAt = level.getGameTime()
                    + Math.round(ModConfig.get().applyInterval(4800 + level.getRandom().nextInt(4800)));
        }
        h.mischiefAt = level.getGameTime()
                + Math.round(ModConfig.get().applyToMischief(2400 + level.getRandom().nextInt(2400)));
        h.phantomAt = level.getGameTime() + 1200 + level.getRandom().nextInt(1800);
        h.glimpseAt = level.getGameTime() + 1200;
        // Distant watches come sooner, 600-1199 ticks, while the intro is pending, since
        // tickPlayer waits for two of them before the intro.
        h.distantAt = level.getGameTime() + (h.introPending
                ? 600 + level.getRandom().nextInt(600)
                : 2400 + level.getRandom().nextInt(2400));
        // Abductions wait 18000-35999 ticks (600-1199 in dev mode); possessions a flat 18000.
        h.abductionAt = level.getGameTime() + (DevMode.on
                ? 600 + level.getRandom().nextInt(600)
                : 18000 + level.getRandom().nextInt(18000));
        h.possessAt = level.getGameTime() + 18000;
        // Returning after more than three days (real time, one minute in dev mode).
        ArazTracker t = ArazTracker.get(level.getServer());
        long lastSeen = t.lastSeen(id);
        long nowSecs = System.currentTimeMillis() / 1000;
        // lastSeen is in real seconds: three days is 259200 s, and 0 means never seen, so no
        // return line is queued.
        h.returnPending = lastSeen > 0 && nowSecs - lastSeen > (DevMode.on ? 60 : 3 * 24 * 3600);
        // Profile and place notches are loaded from the tracker.
        Habits.loadProfile(t, id, h.profile);
        long now = level.getGameTime();
        // Stored counts come back with 'now' as their last pass and no altitude yet, so eviction
        // treats them as fresh and writeHabits uses the stored home altitude until the player
        // visits.
        Habits.readPlaces(t, id).forEach((cell, count) -> h.places.put(cell, new Place(count, now, Integer.MIN_VALUE)));
        h.saveAt = now + 6000;
        return h;
    }

    private static void writeHabits(ArazTracker t, UUID id, Haunt h) {
        Habits.saveProfile(t, id, h.profile);
        // Copies only the counts for storage and finds the most visited cell on the way; on a tie
        // the cell met first in map order wins.
        Map<Long, Integer> counts = new HashMap<>();
        long bestCell = 0;
        Place best = null;
        for (Map.Entry<Long, Place> e : h.places.entrySet()) {
            counts.put(e.getKey(), e.getValue().count);
            if (best == null || e.getValue().count > best.count) {
                bestCell = e.getKey();
                best = e.getValue();
            }
        }
        Habits.writePlaces(t, id, counts);
        // Home: the most visited cell, with the altitude of the last pass.
        if (best != null && best.count >= 30) {
            // Altitude of the last pass, else the stored home altitude, else none; with no
            // altitude the home is not written.
            int y = best.y != Integer.MIN_VALUE ? best.y
                    : t.hasCustom(id, "_h_ev_y") ? t.observation(id, "_h_ev_y") : Integer.MIN_VALUE;
            if (y != Integer.MIN_VALUE) {
                Habits.writeHome(t, id, bestCell, best.count, y);
            }
        }
        // The mining sums are handed over and then zeroed, so each batch is added once.
        Habits.addMineSample(t, id, h.mineSumY, h.mineCount);
        h.mineSumY = 0;
        h.mineCount = 0;
    }

    /** On logout the habits are saved. */
    public static void onPlayerLeft(ServerPlayer player) {
        Haunt h = HAUNTS.get(player.getUUID());
        if (h != null && player.level() instanceof ServerLevel level) {
            writeHabits(ArazTracker.get(level.getServer()), player.getUUID(), h);
        }
    }

    /** Remembers the bed the player sleeps in. */
    public static void onSleepStarted(ServerPlayer player, BlockPos bedPos) {
        if (player.level() instanceof ServerLevel level && level.dimension() == Level.OVERWORLD
                && bedPos != null) {
            Habits.saveBed(ArazTracker.get(level.getServer()), player.getUUID(), bedPos);
        }
    }

    /**
     * Notes the position a block is about to be placed at; it is checked later for
     * the nightly tallies.
     */
    public static void onBlockPlacing(ServerPlayer player, ServerLevel level, BlockPos clicked, Direction face) {
        Haunt h = HAUNTS.get(player.getUUID());
        // Ignored with no record, outside the overworld, or once 24 positions are waiting for the
        // next tally.
        if (h == null || level.dimension() != Level.OVERWORLD || h.pendingBlocks.size() >= 24) {
            return;
        }
        // A replaceable clicked block takes the placement in its own place; otherwise the block
        // goes on the clicked face.
        BlockPos target = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(face);
        // A target that is already occupied cannot receive the block, so it is not noted.
        if (level.getBlockState(target).canBeReplaced()) {
            h.pendingBlocks.add(target);
            h.noisePos = player.blockPosition(); // building makes noise too
            h.noiseTime = level.getGameTime();
        }
    }

    /** Should a possession start now? True = yes. */
    public static boolean tryPossession(ServerPlayer player, ServerLevel level) {
        Haunt h = HAUNTS.get(player.getUUID());
        // Every gate must pass: timer due, no possession running, the option enabled, light mode
        // off, stage 3, and the POSSESSION ability recorded in the tracker.
        if (h == null || level.getGameTime() < h.possessAt || PossessionManager.isPossessed(player.getUUID())
                || !ModConfig.get().possessionCrisis() || ModConfig.get().lightModeEnabled()
                || stage(level, player) < 3 || !ArazTracker.get(level.getServer()).ability(player.getUUID(), Evolution.POSSESSION)) {
            return false;
        }
        // Failed roll: try again in two minutes.
        if (level.getRandom().nextFloat() > DevMode.chance(0.35f)) {
            h.possessAt = level.getGameTime() + 2400;
            return false;
        }
        // Success moves the next roll 18000-41999 ticks ahead (1200-2399 in dev mode).
        h.possessAt = level.getGameTime()
                + (DevMode.on ? 1200 + level.getRandom().nextInt(1200)
                : 18000 + level.getRandom().nextInt(24000));
        return true;
    }

    private static void tickPlayer(ServerLevel level, ServerPlayer player) {
        // Camp and the portal ruin tick first, even for slain players and before the record
        // exists.
        Camp.tickPlayer(level, player);
        ArazTracker ar = ArazTracker.get(level.getServer());
        if (ar.isIntroDone(player.getUUID()) && !ar.hintReceived(player.getUUID())) {
            ar.markHint(player.getUUID());
            Camp.giveHint(level, player);
        }
        PortalRuin.tickPlayer(level, player);
        // The watchdog runs on an existing record before the slain check below can return.
        Haunt staleHaunt = HAUNTS.get(player.getUUID());
        if (staleHaunt != null && staleHaunt.active) {
            rescueValve(level, staleHaunt);
        }
        BloodMoon.tickPlayer(level, player);
        // A slain player gets nothing below, not even a new record, until provoke clears the mark.
        if (ArazTracker.get(level.getServer()).isSlain(player.getUUID())) {
            return;
        }
        Haunt haunt = HAUNTS.computeIfAbsent(player.getUUID(), id -> newHaunt(level, id));
        int stage = stage(level, player);

        // --- Abduction: rare, from stage 2 on.
        if (haunt.abductionAt > 0 && level.getGameTime() >= haunt.abductionAt
                && !ArazTracker.get(level.getServer()).isSlain(player.getUUID())
                && canAppear(haunt, level) && !anyArazNear(level, player)
                && !ModConfig.get().lightModeEnabled()
                && stage >= 2) {
            // The abduction timer moves before the darkness roll, so a failed daylight roll still
            // waits 24000-47999 ticks.
            haunt.abductionAt = level.getGameTime() + (DevMode.on
                    ? 1200 + level.getRandom().nextInt(1200)
                    : 24000 + level.getRandom().nextInt(24000));
            // In daylight only with the daytime chance.
            if (DevMode.on || inDarkness(level, player) || level.getRandom().nextFloat() < daytimeChance(level, player)) {
                if (tryAbduction(level, player)) {
                    armSilence(haunt, level);
                    Araz.grantAdvancement(player, Araz.id("kacirma"), "gordun");
                }
            }
        }

        long timeOfDay = Compat.dayTime(level) % 24000;
        boolean isNight = timeOfDay >= NIGHT_START && timeOfDay < NIGHT_END;
        // Nights are counted only after the intro; countNight gets the day number, which is the
        // same for every check within one night.
        if (isNight && ArazTracker.get(level.getServer()).isIntroDone(player.getUUID())) {
            ArazTracker.get(level.getServer()).countNight(player.getUUID(), Compat.dayTime(level) / 24000);
        }
        // Last seen (real time), written at most once a minute.
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Real-time stamp read by newHaunt's long-absence test; written only when a minute or more
        // has passed since the last one.
        if (nowSeconds - ArazTracker.get(level.getServer()).lastSeen(player.getUUID()) >= 60) {
            ArazTracker.get(level.getServer()).writeLastSeen(player.getUUID(), nowSeconds);
        }
        long gameDay = Compat.dayTime(level) / 24000;
        if (isNight) {
            if (haunt.sleeplessNight != gameDay) { // new night — reset
                haunt.sleeplessNight = gameDay;
                haunt.sleptTonight = false;
                haunt.appearedTonight = false;
            }
            if (player.isSleeping()) {
                haunt.sleptTonight = true;
            }
            // Back after a long absence: "I've been waiting".
            if (haunt.returnPending && ArazTracker.get(level.getServer()).isIntroDone(player.getUUID())) {
                haunt.returnPending = false;
                ArazSpeechPayload.say(player, "araz.bekledim", Component.translatable("araz.bekledim")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                level.playSound(null, player.getX(), player.getY(), player.getZ(), Araz.MURMUR_SOUND,
                        SoundSource.HOSTILE, 0.9f, 0.5f);
                leaveFootprints(level, player, level.getRandom());
            }
        } else if (haunt.sleeplessNight >= 0) {
            // First check after a watched night: the advancement is granted when he appeared and
            // the player never slept, then the watch ends.
            if (haunt.appearedTonight && !haunt.sleptTonight && player.isAlive()) {
                Araz.grantAdvancement(player, Araz.id("uykusuz"), "uykusuz");
            }
            haunt.sleeplessNight = -1;
        }
        Observer.tickPlayer(level, player);
        PowerAwareness.tickPlayer(level, player);
        replyWithVoice(level, player, haunt);

        // Sprinting raises the noise; it fades slowly otherwise.
        haunt.noise = Math.max(0f, haunt.noise
                + (player.isSprinting() ? 0.012f : 0f)
                - 0.006f);
        // The noise gains a net 0.006 per check while sprinting and loses 0.006 otherwise; from 0
        // it takes about 167 sprinting checks to reach 1. Sprinting also moves the noise position.
        if (player.isSprinting()) {
            haunt.noisePos = player.blockPosition();
            haunt.noiseTime = level.getGameTime();
        }
        // Bookkeeping runs even during an encounter; the return below only stops new scares.
        notchPlace(level, player, haunt);
        tickHabits(level, player, haunt, ArazTracker.get(level.getServer()));
        nightTallies(level, player, haunt);
        // Nothing else starts while an encounter is active or an Araz is near.
        if (haunt.active) {
            return;
        }
        if (anyArazNear(level, player)) {
            return;
        }
        // The order of the following checks sets their priority: a home return, dusk watch or
        // distant watch that fires ends this check.
        wallReaction(level, player, haunt);
        if (homeReturn(level, player, haunt, ArazTracker.get(level.getServer()), stage)) {
            return;
        }
        if (duskWatch(level, player, haunt, ArazTracker.get(level.getServer()), stage)) {
            return;
        }
        if (distantWatch(level, player, haunt)) {
            return;
        }
        // Phantom sounds, twice as often in the dark.
        if (level.getGameTime() >= haunt.phantomAt) {
            boolean darkEnough = level.getSkyDarken() >= 4 || player.getY() < 40;
            int gap = DevMode.on ? 200 + level.getRandom().nextInt(300) : 2400 + level.getRandom().nextInt(3600);
            // Example: a gap of 4000 ticks becomes 2000 in the dark.
            haunt.phantomAt = level.getGameTime() + (darkEnough ? gap / 2 : gap);
            if (!spokenAppearance(level, player, haunt, stage)) {
                playPhantomSound(level, player);
            }
        }
        // Mischief: only in the dark.
        boolean dark = level.getSkyDarken() >= 4 || player.getY() < 40;
        // The mischief interval is 2400-5999 ticks scaled by the config, and the timer moves even
        // when doMischief does nothing; only a figure appearing ends the check.
        if ((dark || DevMode.on) && level.getGameTime() >= haunt.mischiefAt) {
            haunt.mischiefAt = level.getGameTime() + (DevMode.on
                    ? 300 + level.getRandom().nextInt(300)
                    : Math.round(ModConfig.get().applyToMischief(2400 + level.getRandom().nextInt(3600))));
            if (doMischief(level, player, haunt, stage)) {
                return;
            }
        }
        // Bed visit: one roll per night.
        long day = (Compat.dayTime(level) + 12000) / 24000;
        // Adding 12000 makes the night number change at noon, so one night keeps one number past
        // midnight: dayTime 23000 and 25000 both give 1.
        boolean bedRollDue = DevMode.on ? level.getGameTime() >= haunt.bedCheckAt : haunt.bedNight != day;
        if (player.isSleeping() && bedRollDue) {
            haunt.bedNight = day;
            haunt.bedCheckAt = level.getGameTime() + 600;
            if (stage >= 2 && level.getRandom().nextFloat() < DevMode.chance(0.4f)
                    && canAppear(haunt, level) && spawnBedVisit(level, player, haunt.profile)) {
                markActive(haunt, level);
            }
            // Returns whether or not he came, so a sleeping player whose roll is due gets no
            // regular encounter in the same check.
            return;
        }

        if (level.getGameTime() < haunt.nextAt) {
            return;
        }

        if (haunt.introPending) {
            // Before the intro, let the player see distant watches first while outdoors.
            if (haunt.distantSeen < 2 && level.getGameTime() < haunt.introDeadline && naturalAllowed(haunt)
                    && level.canSeeSky(player.blockPosition().above())) {
                // Retries every 200 ticks while waiting for the watches.
                haunt.nextAt = level.getGameTime() + 200;
                return;
            }
            if (spawnIntro(level, player, haunt)) {
                markActive(haunt, level);
            }
            return;
        }

        boolean provokedLive = haunt.provokedEncounters > 0;
        // Dark, provoked or dev-mode attempts skip the daytime gates below.
        boolean ambientDay = !DevMode.on && !provokedLive && !inDarkness(level, player);
        if (ambientDay && daytimeChance(level, player) <= 0f) {
            return;
        }

        if (!provokedLive && !ModConfig.get().naturalEncountersEnabled()) {
            // Natural encounters are off and none are provoked: check again in 6000 ticks.
            haunt.nextAt = level.getGameTime() + 6000;
            return;
        }

        if (!canAppear(haunt, level)) {
            // Only the silence can block here, since the active, intro and disabled cases returned
            // above; the next attempt waits for it to end.
            haunt.nextAt = haunt.silenceUntil;
            return;
        }
        if (ambientDay && level.getRandom().nextFloat() >= daytimeChance(level, player)) {
            haunt.nextAt = level.getGameTime() + 3600; // try again later
            return;
        }
        // Provoking raises the hunt chance.
        float huntChance = haunt.profile.huntChance() + (provokedLive ? 0.3f : 0f);
        // Example: a profile hunt chance of 0.2 becomes 0.5 while provoked.
        boolean hunt = level.getRandom().nextFloat() < huntChance;
        if (ambientDay && !daytimeHuntAllowed(level, player)) {
            hunt = false;
        }
        hunt = hunt && !ModConfig.get().lightModeEnabled()
                && stage >= 3;
        // Before stage 2 the encounter is only a glimpse.
        if (spawnEncounter(level, player, haunt.profile, hunt, true, haunt, stage < 2)) {
            markActive(haunt, level);
        }
    }

    /** Watchdog: frees an active flag that has not been refreshed for 2000 ticks. */
    private static void rescueValve(ServerLevel level, Haunt haunt) {
        if (level.getGameTime() - haunt.activeSince > 2000L) {
            haunt.active = false;
            // Example: active since 10000 and checked at 12040; 2040 exceeds 2000, so the flag is
            // freed and the next attempt scheduled.
            haunt.nextAt = level.getGameTime() + (haunt.introPending
                    ? 1200 + level.getRandom().nextInt(1200)
                    : haunt.profile.nextEncounterDelay(level.getRandom()));
        }
    }

    /** The active encounter is still running: refreshes the watchdog. */
    static void reportAlive(UUID playerId, ServerLevel level) {
        Haunt haunt = HAUNTS.get(playerId);
        if (haunt != null && haunt.active) {
            haunt.activeSince = level.getGameTime();
        }
    }

    public static void encounterEnded(UUID playerId, ServerLevel level) {
        // Default: counts as a lesson and not as an intro.
        encounterEnded(playerId, level, true, false);
    }

    /**
     * An encounter has ended. countLesson=false: it is not counted as a lesson;
     * wasIntro: the encounter was the intro visit.
     */
    public static void encounterEnded(UUID playerId, ServerLevel level, boolean countLesson, boolean wasIntro) {
        // The advancement and lesson need the player online; the record below is updated either
        // way.
        ServerPlayer sp = level.getServer().getPlayerList().getPlayer(playerId);
        if (sp != null) {
            Araz.grantAdvancement(sp, Araz.id("root"), "ilk");
            if (countLesson) {
                ArazTracker.get(level.getServer()).addLesson(playerId);
            }
        }
        Haunt haunt = HAUNTS.get(playerId);
        if (haunt == null) {
            return;
        }
        haunt.active = false;
        if (wasIntro && haunt.introPending) {
            // The intro ended unresolved: the next one comes sooner.
            haunt.introFailures++;
            // Returns before the profile, silence and provoked count are touched.
            haunt.nextAt = level.getGameTime() + (DevMode.on ? 200 : 1200 + level.getRandom().nextInt(1200));
            return;
        }
        if (countLesson) {
            haunt.profile.onEncounterEnd();
        }
        int wait = DevMode.on ? 200 + level.getRandom().nextInt(200)
                : haunt.profile.nextEncounterDelay(level.getRandom());
        // The silence is armed before the provoked count drops, so the last provoked encounter
        // still gets the halved delay.
        armSilence(haunt, level);
        if (haunt.provokedEncounters > 0) {
            if (countLesson) {
                haunt.provokedEncounters--;
            }
            wait /= 2; // provoked haunts come back twice as fast
        }
        // Example: a delay of 4000 with one provoked encounter left gives a wait of 2000, and the
        // count falls to 0.
        haunt.nextAt = level.getGameTime() + wait;
        Habits.saveProfile(ArazTracker.get(level.getServer()), playerId, haunt.profile);
    }

    // ---- Place notches: where the player spends time.

    private static void notchPlace(ServerLevel level, ServerPlayer player, Haunt h) {
        long now = level.getGameTime();
        // One notch per check in the player's 8x8 column cell; height is not part of the key.
        long k = cellKey(player.blockPosition());
        Place place = h.places.get(k);
        if (place == null) {
            h.places.put(k, new Place(1, now, player.getBlockY()));
        } else {
            place.count++;
            place.last = now;
            place.y = player.getBlockY();
        }
        // Over 192 cells: drop the one with the lowest recency-weighted count.
        if (h.places.size() > 192) {
            Long worst = null;
            double worstScore = Double.MAX_VALUE;
            for (Map.Entry<Long, Place> e : h.places.entrySet()) {
                // The current cell is never evicted; the boxed Long key unboxes for the comparison
                // with k.
                if (e.getKey() == k) {
                    continue;
                }
                // Score = count / (1 + minutes since last pass): count 10 last seen 2400 ticks ago
                // scores 10 / 3 ≈ 3.3.
                double score = e.getValue().count / (1.0 + (now - e.getValue().last) / 1200.0);
                if (score < worstScore) {
                    worstScore = score;
                    worst = e.getKey();
                }
            }
            if (worst != null) {
                h.places.remove(worst);
            }
        }
    }

    // ---- Persistent habits.

    private static void tickHabits(ServerLevel level, ServerPlayer player, Haunt h, ArazTracker t) {
        UUID id = player.getUUID();
        // Day number of the level clock; a change from the stored one triggers the daily decay.
        int day = (int) (Compat.dayTime(level) / 24000);
        // The first run only stores the day, with no decay.
        if (!t.hasCustom(id, "_h_gun")) {
            t.writeCustomCounter(id, "_h_gun", day);
        } else if (t.observation(id, "_h_gun") != day) {
            t.writeCustomCounter(id, "_h_gun", day);
            // Daily decay of the place notches and habits.
            h.places.values().forEach(p -> p.count = p.count * 4 / 5);
            // Integer four-fifths decay: 10 becomes 8, 4 becomes 3, and 1 becomes 0 and is removed
            // here.
            h.places.values().removeIf(p -> p.count <= 0);
            h.profile.dailyDecay();
            Habits.dailyDecay(t, id);
            h.saveAt = 0; // save right away
        }
        if (level.getGameTime() < h.saveAt) {
            return;
        }
        h.saveAt = level.getGameTime() + 6000; // save every 5 minutes

        writeHabits(t, id, h);

        // Forget a known bed that no longer exists.
        BlockPos bed = Habits.bed(t, id);
        // Only a loaded bed position is checked, so an unloaded chunk never erases the bed.
        if (bed != null && level.isLoaded(bed) && !level.getBlockState(bed).is(BlockTags.BEDS)) {
            Habits.forgetBed(t, id);
        }
    }

    /** Altitude sample of a block the player broke underground. */
    private static void mineSample(ServerLevel level, ServerPlayer player, BlockPos pos) {
        Haunt h = HAUNTS.get(player.getUUID());
        // Counts only blocks below y 50 with no sky above, ignoring water for the sky test.
        if (h != null && pos.getY() < 50 && !level.canSeeSkyFromBelowWater(pos)) {
            h.mineSumY += pos.getY();
            h.mineCount++;
        }
    }

    // ---- Nightly tallies.

    /** Counts lights and nearby solid blocks placed in the evening, and how long the player stays enclosed. */
    private static void nightTallies(ServerLevel level, ServerPlayer player, Haunt h) {
        long dayTime = Compat.dayTime(level);
        // Night number that changes at dayTime 11000: both 11000 and 34999 give 1, so the counters
        // reset at the evening start that nightNow uses.
        long gameNight = (dayTime + 13000) / 24000;
        if (h.tallyNight != gameNight) {
            h.tallyNight = gameNight;
            h.nightlyLights = 0;
            h.nightlyBlocks = 0;
            h.nightlyWallKnocks = 0;
        }
        // Evening here starts at 11000, earlier than the 12500 night window; dev mode counts at
        // any hour.
        boolean nightNow = (dayTime % 24000) >= 11000 || DevMode.on;
        if (!h.pendingBlocks.isEmpty()) {
            for (BlockPos p : h.pendingBlocks) {
                // Positions placed before evening or in unloaded chunks are skipped but still
                // cleared below.
                if (!nightNow || !level.isLoaded(p)) {
                    continue;
                }
                BlockState st = level.getBlockState(p);
                // Light-emitting blocks count as lights wherever they are; other solid blocks only
                // within 8 blocks (distance squared 64).
                if (st.getLightEmission() > 0) {
                    h.nightlyLights++;
                } else if (Compat.isSolid(st) && p.distSqr(player.blockPosition()) <= 64) {
                    h.nightlyBlocks++;
                }
            }
            h.pendingBlocks.clear();
        }
        // Reset outside the night window (unless in dev mode) or when not enclosed; each enclosed
        // check adds one, so 90 checks are three minutes.
        h.enclosedCounter = (!isNightTime(level) && !DevMode.on) || !isEnclosed(level, player) ? 0
                : h.enclosedCounter + 1;
    }

    private static final Direction[] HORIZONTALS = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** Walls or doors within 4 blocks on all sides at both heights, and a ceiling above. */
    private static boolean isEnclosed(ServerLevel level, ServerPlayer player) {
        BlockPos f = player.blockPosition();
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (Direction dir : HORIZONTALS) {
            for (int h = 0; h <= 1; h++) { // feet level and eye level
                boolean wall = false;
                // Each of the eight side probes needs a solid block or door within 4 blocks; one
                // open probe fails the whole test.
                for (int d = 1; d <= 4 && !wall; d++) {
                    cur.set(f.getX() + dir.getStepX() * d, f.getY() + h, f.getZ() + dir.getStepZ() * d);
                    BlockState st = level.getBlockState(cur);
                    wall = Compat.isSolid(st) || Barriers.isDoor(st);
                }
                if (!wall) {
                    return false;
                }
            }
        }
        // The two blocks of the player's body are skipped; the roof must be solid 2-5 blocks above
        // the feet.
        for (int d = 2; d <= 5; d++) { // ceiling
            cur.set(f.getX(), f.getY() + d, f.getZ());
            if (Compat.isSolid(level.getBlockState(cur))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wall knocks: while the player stays enclosed at night, something knocks on the
     * outside of a nearby wall. Players who built walls tonight get it sooner and more often.
     */
    private static void wallReaction(ServerLevel level, ServerPlayer player, Haunt h) {
        long now = level.getGameTime();
        // Eight or more nearby solid blocks placed tonight mark a builder: knocks come after 15
        // enclosed checks instead of 90, up to 3 a night instead of 1.
        boolean builder = h.nightlyBlocks >= 8;
        int dwell = DevMode.on ? 3 : builder ? 15 : 90;
        if (h.enclosedCounter < dwell || now < h.wallAt
                || h.nightlyWallKnocks >= (builder ? 3 : 1)
                || player.isSleeping()
                || !ArazTracker.get(level.getServer()).isIntroDone(player.getUUID())) {
            return;
        }
        RandomSource r = level.getRandom();
        // First solid block in a random horizontal direction.
        BlockPos from = player.blockPosition().above();
        BlockPos wall = null;
        Direction out = null;
        // Searches from head height, starting in a random direction and going through the others
        // in north, east, south, west order.
        int start = r.nextInt(4);
        for (int i = 0; i < 4 && wall == null; i++) {
            Direction dir = HORIZONTALS[(start + i) % 4];
            for (int d = 1; d <= 4; d++) {
                BlockPos p = from.relative(dir, d);
                if (Compat.isSolid(level.getBlockState(p))) {
                    wall = p;
                    out = dir;
                    break;
                }
            }
        }
        if (wall == null) {
            return;
        }
        h.wallAt = now + (DevMode.on ? 400 : 1800 + r.nextInt(1800));
        h.nightlyWallKnocks++;
        // The knock source sits 0.9 blocks from the wall block's center, continuing away from the
        // player, so it is heard just past the wall's face.
        Vec3 pos = new Vec3(wall.getX() + 0.5 + out.getStepX() * 0.9, wall.getY() + 0.3,
                wall.getZ() + 0.5 + out.getStepZ() * 0.9);
        int delay = 0;
        // Half the time a voice line comes first and the knocks start 30 ticks later; a voice line
        // that cannot be said falls back to a whisper.
        if (r.nextBoolean()) {
            VoiceLine line = r.nextBoolean() ? VoiceLine.DID_YOU_CLOSE_THE_DOOR : VoiceLine.YOURE_NOT_ALONE;
            if (!VoiceLines.say(player, line, pos.x, pos.y + 0.6, pos.z)) {
                ArazSpeechPayload.whisper(player, "araz.fisilti.4", Component.translatable("araz.fisilti.4")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
            delay = 30;
        }
        BlockState st = level.getBlockState(wall);
        boolean wood = st.is(BlockTags.PLANKS) || st.is(BlockTags.LOGS) || Barriers.isDoor(st);
        // Wooden walls and doors use the door-bashing sound at lower volume; other blocks use
        // their own hit sound.
        SoundEvent hit = wood ? SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR : st.getSoundType().getHitSound();
        int count = 3 + r.nextInt(2);
        // Three or four knocks; with no voice line the first comes after 8 ticks and the rest 9-12
        // ticks apart.
        for (int i = 0; i < count; i++) {
            playLaterAtOnlyFor(player, hit, delay + 8 + i * (9 + r.nextInt(4)), pos,
                    wood ? 0.45f : 1f, 0.55f + r.nextFloat() * 0.1f);
        }
    }

    // ---- Home return: after a long absence, he may be waiting at the bed.

    private static boolean homeReturn(ServerLevel level, ServerPlayer player, Haunt h, ArazTracker t, int stage) {
        BlockPos home = Habits.homeCenter(t, player.getUUID());
        // Without a known home the absence clock is dropped.
        if (home == null) {
            h.awayFromHomeSince = -1;
            return false;
        }
        long now = level.getGameTime();
        double dx = player.getX() - (home.getX() + 0.5), dz = player.getZ() - (home.getZ() + 0.5);
        double d2 = dx * dx + dz * dz;
        // Beyond 48 blocks the absence clock starts; between 16 and 48 nothing changes, so the
        // return is only judged once the player comes within 16.
        if (d2 > 48 * 48) {
            if (h.awayFromHomeSince < 0) {
                h.awayFromHomeSince = now;
            }
            return false;
        }
        if (d2 > 16 * 16 || h.awayFromHomeSince < 0) {
            return false;
        }
        // 1200 ticks (one minute) away counts as long; the clock resets on this first close
        // approach either way.
        boolean longAway = now - h.awayFromHomeSince >= (DevMode.on ? 200 : 1200);
        h.awayFromHomeSince = -1;
        if (!longAway) {
            return false;
        }
        // The return hour is recorded for every long absence, even when no visit follows.
        Habits.addReturnHour(t, player.getUUID(), Compat.dayTime(level));
        long night = (Compat.dayTime(level) + 12000) / 24000;
        BlockPos bed = Habits.bed(t, player.getUUID());
        if (bed == null || stage < 2 || !(isNightTime(level) || DevMode.on)
                || h.homeReturnNight == night || !canAppear(h, level) || !level.isLoaded(bed)) {
            return false;
        }
        // Marked before the 35% roll, so each night gets a single roll.
        h.homeReturnNight = night;
        if (level.getRandom().nextFloat() >= DevMode.chance(0.35f)) {
            return false;
        }
        if (!level.getBlockState(bed).is(BlockTags.BEDS)) {
            Habits.forgetBed(t, player.getUUID());
            return false;
        }
        BlockPos spot = bedFootSpot(level, bed);
        if (spot != null && placeCloseVisitor(level, player, h.profile, spot, VoiceLine.DONT_SLEEP)) {
            markActive(h, level);
            return true;
        }
        return false;
    }

    // ---- Dusk watch: around the usual return hour he waits near the home's door.

    private static boolean duskWatch(ServerLevel level, ServerPlayer player, Haunt h, ArazTracker t, int stage) {
        if (stage < 2 || !naturalAllowed(h) || !canAppear(h, level)) {
            return false;
        }
        long dayTime = Compat.dayTime(level);
        long day = dayTime / 24000;
        // One attempt per day number.
        if (h.duskDay == day) {
            return false;
        }
        long tod = dayTime % 24000;
        // Window starts shortly before the usual return slot, or at dusk if unknown.
        int slot = Habits.mostFrequentReturnSlot(t, player.getUUID());
        // The window starts at slot * 3000 - 600, at least 9000: slot 4 gives 11400 to 13800.
        // Without a slot of 3 or more it runs from 11800 to 14200.
        long from = slot >= 3 ? Math.max(9000, slot * 3000L - 600) : 11800;
        if (!DevMode.on && (tod < from || tod > from + 2400)) {
            return false;
        }
        BlockPos home = Habits.homeCenter(t, player.getUUID());
        // Only within 40 blocks of home.
        if (home == null || home.distSqr(player.blockPosition()) > 40 * 40) {
            return false;
        }
        h.duskDay = day; // rolled once a day, whether he appears or not
        if (level.getRandom().nextFloat() >= DevMode.chance(0.5f)) {
            return false;
        }
        BlockPos door = findBlockNear(level, home, 10, st -> Barriers.isDoor(st));
        // Centered on a door within 10 blocks of home if there is one, else on home; the spot is
        // 12 blocks out, tree edges are tried, and it must be in the open air.
        BlockPos spot = coverSpot(level, player, Vec3.atCenterOf(door != null ? door : home), 12, false, true,
                lightPersistence(h), true);
        if (spot != null && placeStalker(level, player, h.profile, false, spot, false)) {
            markActive(h, level);
            return true;
        }
        return false;
    }

    // ---- Distant watch: a figure far away under the open sky.

    private static boolean distantWatch(ServerLevel level, ServerPlayer player, Haunt h) {
        long now = level.getGameTime();
        if (now < h.distantAt || h.active || !naturalAllowed(h)) {
            return false;
        }
        RandomSource r = level.getRandom();
        // Retry in 600 ticks whatever happens below; a success replaces this with a longer delay.
        h.distantAt = now + 600;
        // Only under the open sky.
        if (!level.canSeeSky(player.blockPosition().above())) {
            return false;
        }
        BlockPos spot = distantSpot(level, player);
        if (spot == null) {
            return false;
        }
        ArazEntity a = createFacing(level, player, spot);
        if (a == null) {
            return false;
        }
        a.beginEncounter(player, false, h.profile);
        a.markStageOne();
        // The watch lasts 500-999 ticks; the second flag can be true only after the intro, 35% of
        // the time.
        a.markDistantWatch(500 + r.nextInt(500), !h.introPending && r.nextFloat() < 0.35f);
        level.addFreshEntity(a);
        // Counts toward the two watches tickPlayer wants before the intro.
        h.distantSeen++;
        h.distantAt = now + (DevMode.on ? 400 + r.nextInt(400)
                : h.introPending ? 1200 + r.nextInt(1200) : 3600 + r.nextInt(4800));
        return true;
    }

    static void distantWatchEnded(UUID playerId) {
    }

    /** A far, open spot 20-48 degrees off the player's view direction, visible from the player's eyes. */
    private static BlockPos distantSpot(ServerLevel level, ServerPlayer player) {
        Vec3 fw = player.getViewVector(1f);
        if (fw.x * fw.x + fw.z * fw.z < 0.04) {
            return null; // looking straight up or down
        }
        RandomSource r = level.getRandom();
        double baseYaw = Math.atan2(fw.z, fw.x);
        Vec3 eye = player.getEyePosition();
        BlockPos spot = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        // 24 random candidates 55-85 blocks out, 20-48 degrees to either side of the view; the
        // best scoring visible one wins.
        for (int t = 0; t < 24; t++) {
            double yaw = baseYaw + Math.toRadians(20 + r.nextDouble() * 28) * (r.nextBoolean() ? 1 : -1);
            double dist = 55 + r.nextDouble() * 30;
            int x = Mth.floor(player.getX() + Math.cos(yaw) * dist);
            int z = Mth.floor(player.getZ() + Math.sin(yaw) * dist);
            if (!level.isLoaded(new BlockPos(x, player.getBlockY(), z))) {
                continue;
            }
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // The spot must be in an entity-ticking chunk; anyArazNear discards distant watchers
            // outside one.
            if (!level.isPositionEntityTicking(pos)) {
                continue;
            }
            // A solid block below, no fluid, and three collision-free blocks for the figure.
            if (!Compat.isSolid(level.getBlockState(pos.below())) // solid ground
                    || !level.getFluidState(pos).isEmpty() // not in fluid
                    || !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() || !level
                    .getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                    || !level.getBlockState(pos.above(2)).getCollisionShape(level, pos.above(2)).isEmpty()) {
                continue;
            }
            // Line of sight to 2.6 blocks above the spot, the head height used throughout.
            if (!sightClear(level, player, eye, new Vec3(x + 0.5, y + 2.6, z + 0.5))) {
                continue;
            }
            // Higher spots are preferred.
            double score = Mth.clamp(y - player.getY(), -10, 25) + r.nextDouble() * 4;
            // The height gain is clamped to -10..25 and up to 4 random points are added: a spot 15
            // blocks higher scores 15-19.
            if (score > bestScore) {
                bestScore = score;
                spot = pos;
            }
        }
        return spot;
    }

    /** A ground spot at the foot of the bed, or otherwise 2-3 blocks around it. */
    private static BlockPos bedFootSpot(ServerLevel level, BlockPos marker) {
        BlockState bed = level.getBlockState(marker);
        // The foot lies opposite the bed's facing; a head-part marker first steps one block to the
        // foot part, then spots 1 and 2 blocks beyond it are tried.
        if (bed.hasProperty(BedBlock.FACING) && bed.hasProperty(BedBlock.PART)) {
            Direction foot = bed.getValue(BedBlock.FACING).getOpposite();
            BlockPos anchor = bed.getValue(BedBlock.PART) == BedPart.HEAD
                    ? marker.relative(foot) : marker;
            for (int d = 1; d <= 2; d++) {
                BlockPos g = findGround(level, anchor.getX() + foot.getStepX() * d,
                        marker.getY(), anchor.getZ() + foot.getStepZ() * d);
                if (g != null) {
                    return g;
                }
            }
        }
        // Otherwise the rings at distance 2 and then 3 around the marker; the first ground found
        // wins.
        for (int r = 2; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    BlockPos g = findGround(level, marker.getX() + dx, marker.getY(), marker.getZ() + dz);
                    if (g != null) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    private static void tickDelayedSounds(ServerLevel level) {
        // An entry stays until it is due; a removed target drops it without playing.
        DELAYED_SOUNDS.removeIf(ds -> {
            if (ds.target().isRemoved()) {
                return true;
            }
            if (level.getGameTime() < ds.at()) {
                return false;
            }
            // A null position plays at the target's position now, not where it stood when the
            // sound was queued.
            Vec3 at = ds.pos() != null ? ds.pos() : ds.target().position();
            if (ds.onlyTarget()) {
                // A targeted sound is skipped, though still removed, when the player is in another
                // level.
                if (ds.target().level() == level) {
                    playOnlyTo(ds.target(), ds.sound(), at.x, at.y, at.z, ds.volume(), ds.pitch());
                }
            } else {
                level.playSound(null, at.x, at.y, at.z, ds.sound(), SoundSource.HOSTILE, ds.volume(), ds.pitch());
            }
            return true;
        });
    }

    /**
     * An appearance with a voice line. Returns true if he appeared; the caller then
     * skips the phantom sound.
     */
    private static boolean spokenAppearance(ServerLevel level, ServerPlayer player, Haunt haunt, int stage) {
        RandomSource r = level.getRandom();
        // Needs voice lines enabled, darkness, a free slot and a 22% roll (60% in dev mode).
        if (!ModConfig.get().voiceLinesEnabled() || !inDarkness(level, player) || !canAppear(haunt, level)
                || r.nextFloat() > (DevMode.on ? 0.6f : 0.22f)) {
            return false;
        }
        Vec3 fw = player.getViewVector(1f);
        double hl = Math.max(1e-4, Math.sqrt(fw.x * fw.x + fw.z * fw.z));
        double fx = fw.x / hl, fz = fw.z / hl;

        // Underground: a covered spot at a distance.
        boolean underground = !level.canSeeSkyFromBelowWater(player.blockPosition())
                && player.getY() < 55;
        // Underground, always at stage 1 and half the time later: a covered spot 12-18 blocks away
        // with no tree edge and no open-air need. At stage 1 that figure is only a glimpse.
        if (underground && (stage < 2 || r.nextBoolean())) {
            BlockPos open = coverSpot(level, player, player.position(),
                    12 + r.nextDouble() * 6, false, false, lightPersistence(haunt), false);
            if (open != null && placeStalker(level, player, haunt.profile, false, open, stage < 2)) {
                VoiceLines.say(player, VoiceLine.YOURE_NOT_ALONE, open.getX() + 0.5,
                        open.getY() + 2.6, open.getZ() + 0.5);
                markActive(haunt, level);
                return true;
            }
            return false;
        }
        if (stage < 2) {
            return false;
        }
        // Right behind the player.
        double dist = 3 + r.nextDouble();
        // 3-4 blocks straight behind, along the horizontal view.
        BlockPos stand = findGround(level, Mth.floor(player.getX() - fx * dist),
                Mth.floor(player.getY()), Mth.floor(player.getZ() - fz * dist));
        if (stand != null && placeCloseVisitor(level, player, haunt.profile, stand, VoiceLine.DONT_LOOK_BEHIND)) {
            markActive(haunt, level);
            return true;
        }
        return false;
    }

    /** An eerie sound 7-15 blocks away: a mimicked voice, strange sounds, a giggle, footsteps or a crack. */
    private static void playPhantomSound(ServerLevel level, ServerPlayer player) {
        RandomSource r = level.getRandom();
        double ang = r.nextDouble() * Math.PI * 2;
        // The source is 7-15 blocks away in a random direction, from 0.5 below to 1.5 above the
        // feet.
        double dist = 7 + r.nextDouble() * 8;
        double x = player.getX() + Math.cos(ang) * dist;
        double y = player.getY() + r.nextDouble() * 2 - 0.5;
        double z = player.getZ() + Math.sin(ang) * dist;
        boolean underground = !level.canSeeSkyFromBelowWater(player.blockPosition())
                && player.getY() < 55;
        // 35% of the time a recorded voice is tried first; when none is available the table below
        // runs.
        if (r.nextFloat() < 0.35f && tryMimic(level, player, x, y, z)) {
            return;
        }
        // Shares: below 0.50 a strange sound, up to 0.68 a giggle, up to 0.88 footsteps, and the
        // rest a cave sound or a wood break.
        float roll = r.nextFloat();
        if (roll < 0.50f) {
            level.playSound(null, x, y, z, underground ? Araz.WEIRD_CAVE_SOUND : Araz.WEIRD_OUTDOOR_SOUND,
                    SoundSource.HOSTILE, 0.9f, 0.9f + r.nextFloat() * 0.2f);
        } else if (roll < 0.68f) {
            level.playSound(null, x, y, z, Araz.GIGGLE_SOUND, SoundSource.HOSTILE, 0.35f,
                    0.8f + r.nextFloat() * 0.15f);
        } else if (roll < 0.88f) {
            Vec3 toward = new Vec3(player.getX() - x, 0, player.getZ() - z).normalize();
            float pitch = 0.6f + r.nextFloat() * 0.1f;
            // Four steps walking toward the player.
            for (int i = 0; i < 4; i++) {
                // Steps 7 ticks apart, each 1.2 blocks closer than the last.
                playLaterAt(player, underground ? SoundEvents.GRAVEL_STEP : SoundEvents.GRASS_STEP, i * 7,
                        new Vec3(x + toward.x * i * 1.2, y, z + toward.z * i * 1.2), 0.9f, pitch);
            }
        } else if (underground) {
            level.playSound(null, x, y, z, SoundEvents.AMBIENT_CAVE.value(), SoundSource.HOSTILE, 1f, 0.9f);
        } else {
            level.playSound(null, x, y, z, SoundEvents.WOOD_BREAK, SoundSource.HOSTILE, 0.7f, 0.65f);
        }
    }

    /**
     * Plays a recorded voice of a nearby player, preferring other players over the
     * victim. Returns true if a recording was used.
     */
    private static boolean tryMimic(ServerLevel level, ServerPlayer selfPlayer, double x, double y, double z) {
        List<ServerPlayer> pool = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            // Candidates within 96 blocks that have a recording, the victim included.
            if (p.distanceToSqr(selfPlayer) < 96 * 96 && VoiceBridge.hasRecording(p.getUUID())) {
                pool.add(p);
            }
        }
        if (pool.isEmpty()) {
            return false;
        }
        List<ServerPlayer> others = pool.stream().filter(p -> p != selfPlayer).toList();
        // Picks uniformly from the others if there are any, else from the pool, which then holds
        // only the victim.
        ServerPlayer source = (others.isEmpty() ? pool : others).get(level.getRandom().nextInt(
                (others.isEmpty() ? pool : others).size()));
        // With Araz's voice enabled, half the time a sentence is built from the source's words
        // when it has any; otherwise a plain mimic.
        if (ModConfig.get().arazVoiceEnabled() && !level.getRandom().nextBoolean()
                && VoiceBridge.hasWords(source.getUUID())) {
            VoiceBridge.buildSentence(source.getUUID(), level, x, y, z);
        } else {
            VoiceBridge.mimic(source.getUUID(), level, x, y, z);
        }
        return true;
    }

    /** Answers the player's speech with a voice line or with a sentence built from their own words. */
    private static void replyWithVoice(ServerLevel level, ServerPlayer player, Haunt h) {
        if (!ModConfig.get().arazVoiceEnabled() || ModConfig.get().lightModeEnabled()) {
            return;
        }
        if (!VoiceBridge.awaitingReply(player.getUUID())) {
            return;
        }
        // Every Araz within 32 blocks listens.
        List<ArazEntity> near = level.getEntitiesOfClass(ArazEntity.class,
                player.getBoundingBox().inflate(32), LivingEntity::isAlive);
        // Listening happens before the cooldown check, so figures within 32 blocks always take
        // note of the player.
        near.forEach(a -> a.listenTo(player));
        // One-time hint about the voice add-on if it is missing.
        boolean addonPresent = ArazVoiceHelloPayload.hasAddon(player, ArazStatusPayload.PACKET_TYPE);
        // The hint is marked in the tracker, so each player sees it once.
        if (!near.isEmpty() && !addonPresent) {
            var t = ArazTracker.get(level.getServer());
            if (!t.hasCustom(player.getUUID(), "_ipucu_ses")) {
                t.writeCustomCounter(player.getUUID(), "_ipucu_ses", 1);
                player.sendSystemMessage(Component.translatable("araz.ipucu.ses", "https://mod-site.example/araz/#voice")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
        }
        // With the add-on present no reply is built here.
        if (addonPresent || level.getGameTime() < h.voiceReplyAt) {
            return;
        }
        RandomSource r = level.getRandom();
        double x, y, z;
        if (!near.isEmpty()) {
            // Reply from the nearest Araz.
            ArazEntity a = near.get(0);
            // The speaker is the first figure the entity query returned.
            x = a.getX();
            y = a.getEyeY();
            z = a.getZ();
            if (r.nextBoolean()) { // half of the time a fixed voice line
                VoiceLine[] rep = {VoiceLine.IM_HERE, VoiceLine.I_SAW_YOU,
                        VoiceLine.IM_WATCHING_YOU, VoiceLine.IM_LEARNING_YOU, VoiceLine.YOURE_NOT_ALONE};
                if (VoiceLines.say(player, rep[r.nextInt(rep.length)], x, y, z)) {
                    // A voice line that was said sets an 800-1599 tick cooldown (100 in dev mode);
                    // one that was not falls through to the built sentence.
                    h.voiceReplyAt = level.getGameTime() + (DevMode.on ? 100 : 800 + r.nextInt(800));
                    return;
                }
            }
        } else {
            // No Araz near: only in the dark, after the intro, a quarter of the time.
            boolean inDark = level.getSkyDarken() >= 4 || player.getY() < 40;
            if (!DevMode.on && !(inDark && ArazTracker.get(level.getServer()).isIntroDone(player.getUUID())
                    && r.nextFloat() <= 0.25f)) {
                // A failed gate blocks another try for 600 ticks.
                h.voiceReplyAt = level.getGameTime() + 600;
                return;
            }
            // From behind the player.
            Vec3 fw = player.getLookAngle();
            // 10-16 blocks behind along the horizontal part of the look vector, at eye height.
            double back = 10 + r.nextInt(7);
            x = player.getX() - fw.x * back;
            y = player.getEyeY();
            z = player.getZ() - fw.z * back;
        }
        VoiceBridge.buildSentence(player.getUUID(), level, x, y, z);
        // Cooldowns: 800-1599 ticks with a figure near, 2400-4799 without, 200 in dev mode.
        h.voiceReplyAt = level.getGameTime() + (DevMode.on ? 200
                : near.isEmpty() ? 2400 + r.nextInt(2400) : 800 + r.nextInt(800));
    }

    /** Tamed pets nearby look at the spot and growl or hiss. */
    private static void warnPets(ServerLevel level, ServerPlayer player, BlockPos spot) {
        // Tamed animals within 14 blocks turn toward the head area of the spot; wolves growl and
        // any other tamable hisses.
        for (TamableAnimal tamed : level.getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(14), TamableAnimal::isTame)) {
            tamed.getLookControl().setLookAt(spot.getX() + 0.5, spot.getY() + 2, spot.getZ() + 0.5);
            boolean wolf = tamed instanceof Wolf;
            level.playSound(null, tamed.getX(), tamed.getY(), tamed.getZ(),
                    wolf ? SoundEvents.WOLF_GROWL_BABY.value() : SoundEvents.CAT_HISS_BABY.value(),
                    SoundSource.NEUTRAL, 1.2f, wolf ? 0.62f : 0.75f);
        }
    }

    /** 8x8 cell key: x cell in the high 32 bits, z cell in the low 32 bits. */
    private static long cellKey(BlockPos p) {
        // The arithmetic shift floors negatives: x -1 falls in cell -1, x 17 in cell 2. The mask
        // stops a negative z cell from filling the high bits.
        return ((long) (p.getX() >> 3) << 32) | ((p.getZ() >> 3) & 0xffffffffL);
    }

    /**
     * A frequently visited cell 12-72 blocks ahead in the player's direction of
     * movement (or view); null if none.
     */
    private static BlockPos predictAmbush(ServerPlayer player, Haunt h) {
        Vec3 motion = player.getDeltaMovement();
        Vec3 mv = new Vec3(motion.x, 0, motion.z);
        // Below about 0.055 blocks per tick of horizontal motion, the view direction is used
        // instead.
        if (mv.lengthSqr() < 0.003) {
            Vec3 fw = player.getViewVector(1f);
            mv = new Vec3(fw.x, 0, fw.z);
        }
        if (mv.lengthSqr() < 1e-4) {
            return null;
        }
        mv = mv.normalize();
        long best = 0;
        double bestScore = -1;
        for (Map.Entry<Long, Place> e : h.places.entrySet()) {
            // Only cells with 12 or more notches are considered.
            if (e.getValue().count < 12) {
                continue;
            }
            // Decodes to the cell center: cell 2 gives x 20.
            double tx = ((int) (e.getKey() >> 32) << 3) + 4.0;
            // intValue takes the low 32 bits as a signed value, which restores negative z cells.
            double tz = (e.getKey().intValue() << 3) + 4.0;
            double dx = tx - player.getX(), dz = tz - player.getZ();
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d < 12 || d > 72) {
                continue;
            }
            double cos = (dx * mv.x + dz * mv.z) / d;
            // A cosine of at least 0.6 means within about 53 degrees of the heading.
            if (cos < 0.6) {
                continue; // not ahead
            }
            // Example: count 20 at cos 0.8 scores 16, beating count 18 at cos 0.6, which scores
            // 10.8.
            double s = e.getValue().count * cos;
            if (s > bestScore) {
                bestScore = s;
                best = e.getKey();
            }
        }
        if (bestScore < 0) {
            return null;
        }
        // Keeps the player's current height; findGround then searches around it.
        return new BlockPos(((int) (best >> 32) << 3) + 4, player.blockPosition().getY(),
                ((int) best << 3) + 4);
    }

    /**
     * Spawns an encounter: sometimes at a predicted ambush spot, otherwise at a covered
     * spot at the profile's watch distance.
     */
    private static boolean spawnEncounter(ServerLevel level, ServerPlayer player, StalkerProfile profile,
            boolean hunt, boolean treeHide, Haunt haunt, boolean stageOneGlimpse) {
        RandomSource r = level.getRandom();
        // With a record, 45% of calls try the predicted ambush first.
        if (haunt != null && r.nextFloat() < 0.45f) {
            BlockPos ambush = predictAmbush(player, haunt);
            if (ambush != null) {
                BlockPos spot = findGround(level, ambush.getX(), ambush.getY(), ambush.getZ());
                if (spot != null && placeStalker(level, player, profile, hunt, spot, stageOneGlimpse)) {
                    return true;
                }
            }
        }
        // Noise brings him closer, but never under 15 blocks.
        double noiseShorten = haunt != null ? haunt.noise * 10 : 0;
        // Example: watch distance 30, noise 0.5 and a jitter of -3..2 give 22-27; the result never
        // falls below 15.
        double dist = Math.max(15, profile.watchDistance() - noiseShorten + r.nextInt(6) - 3);
        // Tree edges are tried only for non-hunts that asked for them.
        BlockPos spot = coverSpot(level, player, player.position(), dist, hunt,
                treeHide && !hunt, haunt != null ? lightPersistence(haunt) : 0, false);
        if (spot == null) {
            return false;
        }
        return placeStalker(level, player, profile, hunt, spot, stageOneGlimpse);
    }

    /** Nothing solid between the two points. */
    private static boolean sightClear(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 to) {
        // Clips against collision shapes and ignores fluids; MISS means nothing solid was hit.
        return level.clip(new ClipContext(eye, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS;
    }

    /**
     * Cover spot: tries 14 (18 with light persistence) ground spots around the center,
     * half of them behind the player, and keeps the best scored one; optionally
     * also tries the edges of a nearby tree.
     */
    private static BlockPos coverSpot(ServerLevel level, ServerPlayer player, Vec3 center, double dist,
            boolean hunt, boolean treeEdge, int pers, boolean openAir) {
        RandomSource r = level.getRandom();
        float yaw = player.getYRot();
        BlockPos best = null;
        double bestScore = -Double.MAX_VALUE;
        int tries = pers > 0 ? 18 : 14;
        for (int attempt = 0; attempt < tries; attempt++) {
            double ang;
            // Even tries use any direction, odd tries the 200-degree arc behind the player.
            if (attempt % 2 == 0) {
                ang = r.nextDouble() * Math.PI * 2;
            } else {
                // Within 100 degrees of straight behind the player.
                double back = Math.toRadians(yaw + 180 + (r.nextDouble() * 2 - 1) * 100);
                // Converts the Minecraft yaw, whose facing vector is (-sin, cos), into the angle
                // used with cos for x and sin for z below.
                double bx = Math.cos(back), bz = -Math.sin(back);
                ang = Math.atan2(bx, bz);
            }
            // The distance varies by ±3 blocks; spots under 10 blocks from the player are
            // discarded.
            double d = dist + r.nextDouble() * 6 - 3;
            BlockPos pos = findGround(level, Mth.floor(center.x + Math.cos(ang) * d),
                    Mth.floor(center.y), Mth.floor(center.z + Math.sin(ang) * d));
            if (pos == null || pos.distSqr(player.blockPosition()) < 10 * 10) {
                continue;
            }
            // Open air: not below the surface.
            if (openAir && pos.getY() < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    pos.getX(), pos.getZ())) {
                continue;
            }
            double score = candidateScore(level, player, pos, hunt, pers);
            if (score > bestScore) {
                bestScore = score;
                best = pos;
            }
        }
        if (best != null && treeEdge) {
            for (BlockPos tp : treeEdges(level, player, best)) {
                // Tree-edge spots get a 0.5 bonus over the sampled spots.
                double score = candidateScore(level, player, tp, hunt, pers) + 0.5;
                if (score > bestScore) {
                    bestScore = score;
                    best = tp;
                }
            }
        }
        return best;
    }

    /** Score of a spot: visibility from the player, cover and darkness. */
    private static double candidateScore(ServerLevel level, ServerPlayer player, BlockPos pos,
            boolean hunt, int pers) {
        Vec3 eye = player.getEyePosition();
        Vec3 head = new Vec3(pos.getX() + 0.5, pos.getY() + 2.6, pos.getZ() + 0.5);
        Vec3 body = new Vec3(pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5);
        Vec3 toward = head.subtract(eye);
        // Cosine between the view and the direction to the head; below 0.3 is more than about 72
        // degrees off.
        double dot = toward.lengthSqr() < 1e-4 ? 1.0 : toward.normalize().dot(player.getViewVector(1f));
        boolean headClear = sightClear(level, player, eye, head);
        double score = 0;
        // Example: a non-hunt spot outside the view with a clear head line, light 3 and 2 walls
        // scores 3 + 2 + 1.2 + 1 = 7.2.
        if (dot < 0.3) {
            score += 3; // outside the player's view
        } else if (!headClear) {
            score += 0.5; // fully hidden
        } else if (!sightClear(level, player, eye, body)) {
            score += 2; // only the head shows
        } else {
            score -= 4; // fully visible
        }
        // When not hunting, the head should be visible.
        if (!hunt) {
            score += headClear ? 2 : -2;
        }
        score += coverScore(level, pos);
        // Darker spots score higher; lit spots are penalized.
        int light = level.getMaxLocalRawBrightness(pos);
        // Example: light 0 with no persistence adds 1.75; light 12 at persistence 1 adds -2.5 and
        // then loses 5 more.
        score += (7 - Math.min(light, 15)) * 0.25 * (1 + pers);
        if (light > 7) {
            score -= (3 + 2.0 * pers);
        }
        return score;
    }

    /** Cover around the spot: walls and trees next to it and a roof above. */
    private static double coverScore(ServerLevel level, BlockPos pos) {
        int walls = 0;
        boolean tree = false;
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // Each of the 8 neighbouring columns counts at most once, at the first log, leaves
                // or solid block from the spot's level up 2.
                for (int h = 0; h <= 2; h++) {
                    cur.set(pos.getX() + dx, pos.getY() + h, pos.getZ() + dz);
                    BlockState st = level.getBlockState(cur);
                    if (st.is(BlockTags.LOGS) || st.is(BlockTags.LEAVES)) {
                        tree = true;
                        walls++;
                        break;
                    }
                    if (Compat.isSolid(st)) {
                        walls++;
                        break;
                    }
                }
            }
        }
        // Walls count up to 3 (1.8 at most); 6 or more also take off 1.5, so a nearly boxed spot
        // nets 0.3 before the tree and roof bonuses.
        double score = Math.min(3, walls) * 0.6;
        // Nearly enclosed spots are penalized.
        if (walls >= 6) {
            score -= 1.5;
        }
        if (tree) {
            score += 1.0;
        }
        // Roof
        for (int h = 3; h <= 5; h++) {
            cur.set(pos.getX(), pos.getY() + h, pos.getZ());
            BlockState cst = level.getBlockState(cur);
            // A single 0.8 bonus for the first solid or leaf block 3-5 above the spot.
            if (Compat.isSolid(cst) || cst.is(BlockTags.LEAVES)) {
                score += 0.8;
                break;
            }
        }
        return score;
    }

    /** Ground spots on both sides behind the nearest tree trunk, seen from the player. */
    private static List<BlockPos> treeEdges(ServerLevel level, ServerPlayer player, BlockPos near) {
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        BlockPos trunk = null;
        double bd = Double.MAX_VALUE;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // The lowest log in each column up to 3 above counts; the trunk with the smallest
                // horizontal distance from 'near' wins.
                for (int h = 0; h <= 3; h++) {
                    cur.set(near.getX() + dx, near.getY() + h, near.getZ() + dz);
                    if (level.getBlockState(cur).is(BlockTags.LOGS)) {
                        double d = dx * dx + dz * dz;
                        if (d < bd) {
                            bd = d;
                            trunk = cur.immutable();
                        }
                        break;
                    }
                }
            }
        }
        List<BlockPos> spots = new ArrayList<>();
        if (trunk == null) {
            return spots;
        }
        // Direction from the player to the trunk
        Vec3 away = new Vec3(trunk.getX() + 0.5 - player.getX(), 0, trunk.getZ() + 0.5 - player.getZ());
        if (away.lengthSqr() < 1e-4) {
            return spots;
        }
        away = away.normalize();
        // Perpendicular to 'away' in the horizontal plane.
        Vec3 side = new Vec3(-away.z, 0, away.x);
        // Both sides: 1.3 blocks past the trunk center, away from the player, and 1.1 to the side;
        // each spot must be at least 10 blocks from the player.
        for (int s = -1; s <= 1; s += 2) {
            BlockPos pos = findGround(level,
                    Mth.floor(trunk.getX() + 0.5 + away.x * 1.3 + side.x * 1.1 * s),
                    near.getY(),
                    Mth.floor(trunk.getZ() + 0.5 + away.z * 1.3 + side.z * 1.1 * s));
            if (pos != null && pos.distSqr(player.blockPosition()) >= 100) {
                spots.add(pos);
            }
        }
        return spots;
    }

    private static boolean spawnIntro(ServerLevel level, ServerPlayer player, Haunt h) {
        RandomSource r = level.getRandom();
        // After 15 failed searches the spot conditions are relaxed.
        boolean relaxed = h.introSpotMisses >= 15;
        // At or above the heightmap counts as the surface; such a player needs a spot that is not
        // under cover unless relaxed.
        boolean surface = player.getBlockY()
                >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.getBlockX(), player.getBlockZ());
        Vec3 eye = player.getEyePosition();
        for (int attempt = 0; attempt < 24; attempt++) {
            // In front of the player (within 70 degrees), anywhere when relaxed.
            double yaw = relaxed ? r.nextDouble() * 360 - 180
                    : (r.nextDouble() * 2 - 1) * 70;
            double angle = Math.toRadians(player.getYRot() + yaw);
            // 18-24 blocks normally, 14-24 when relaxed.
            double dist = relaxed ? 14 + r.nextInt(11) : 18 + r.nextInt(7);
            // -sin and cos give the Minecraft facing vector for that yaw, so a yaw offset of 0 is
            // straight ahead.
            int tx = Mth.floor(player.getX() - Math.sin(angle) * dist);
            int tz = Mth.floor(player.getZ() + Math.cos(angle) * dist);
            BlockPos pos = findGround(level, tx, Mth.floor(player.getY()), tz);
            if (pos == null || (!relaxed && surface && pos.getY()
                    < level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()))) {
                continue; // a surface player needs a surface spot
            }
            Vec3 head = new Vec3(pos.getX() + 0.5, pos.getY() + 2.6, pos.getZ() + 0.5);
            if (level.clip(new ClipContext(eye, head,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) {
                continue; // head must be visible
            }
            ArazEntity araz = createFacing(level, player, pos);
            // A failed entity creation ends the attempt without counting a miss.
            if (araz == null) {
                return false;
            }
            araz.beginEncounter(player, false, h.profile);
            // The flag turns on after two unresolved intros.
            araz.markIntroVisit(h.introFailures >= 2);
            araz.markReal();
            level.addFreshEntity(araz);
            warnPets(level, player, pos);
            // A success resets the miss counter; 24 failed tries add one miss.
            h.introSpotMisses = 0;
            return true;
        }
        h.introSpotMisses++;
        return false;
    }

    private static boolean spawnBedVisit(ServerLevel level, ServerPlayer player, StalkerProfile profile) {
        // Falls back to the player's own block when no sleeping position is set.
        BlockPos bedPos = player.getSleepingPos().orElse(player.blockPosition());
        BlockPos spot = bedFootSpot(level, bedPos);
        return spot != null && placeBedStalker(level, player, profile, spot);
    }

    /** Araz at the foot of the bed: "don't sleep". */
    private static boolean placeBedStalker(ServerLevel level, ServerPlayer player, StalkerProfile profile, BlockPos foot) {
        ArazEntity araz = createFacing(level, player, foot);
        if (araz == null) {
            return false;
        }
        araz.beginEncounter(player, false, profile);
        araz.markBedVisit();
        level.addFreshEntity(araz);
        VoiceLines.say(player, VoiceLine.DONT_SLEEP, araz.getX(), araz.getEyeY(), araz.getZ());
        return true;
    }

    private static boolean placeStalker(ServerLevel level, ServerPlayer player, StalkerProfile profile,
            boolean hunt, BlockPos spot, boolean stageOneGlimpse) {
        ArazEntity araz = createFacing(level, player, spot);
        if (araz == null) {
            return false;
        }
        araz.beginEncounter(player, hunt, profile);
        // Stage 1 gets a 240-tick glimpse; later stages get a real figure.
        if (stageOneGlimpse) {
            araz.markGlimpse(240);
            araz.markStageOne();
        } else {
            araz.markReal();
        }
        level.addFreshEntity(araz);
        warnPets(level, player, spot);
        // Non-hunts announce themselves 25% of the time.
        if (!hunt && level.getRandom().nextFloat() < 0.25f) {
            VoiceLines.say(player, VoiceLine.IM_HERE, araz.getX(), araz.getEyeY(), araz.getZ());
        }
        return true;
    }

    /** Creates an Araz at the spot facing the player (not yet added to the level). */
    private static ArazEntity createFacing(ServerLevel level, ServerPlayer player, BlockPos spot) {
        ArazEntity araz = Compat.create(Araz.ARAZ, level);
        if (araz == null) {
            return null;
        }
        // atan2 of the offset to the player minus 90 degrees is the Minecraft yaw facing the
        // player: a player due east (+x) gives -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - (spot.getZ() + 0.5),
                player.getX() - (spot.getX() + 0.5))) - 90.0);
        Compat.placeAt(araz, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, yaw, 0.0F);
        return araz;
    }

    /**
     * Mischief: one of several scares around the player. True = Araz appeared and
     * the encounter is now active.
     */
    private static boolean doMischief(ServerLevel level, ServerPlayer player, Haunt haunt, int stage) {
        // The order below sets the priority. At persistence 1 or more, snuffing gets a 60% chance
        // first; a fake join or leave line follows at 8%. Only branches that place a figure return
        // true.
        RandomSource r = level.getRandom();
        // Players who keep lighting up get their lights snuffed more often.
        if (lightPersistence(haunt) > 0 && ModConfig.get().lightSnuffing() && r.nextFloat() < 0.6f && snuffLights(level, player)) {
            return false;
        }
        // Fake join/leave message, only shown to the player.
        if (r.nextFloat() < 0.08f) {
            String name = Compat.profileName(player);
            String line = r.nextBoolean() ? " left the game" : " joined the game";
            player.sendSystemMessage(Component.literal(name + line).withStyle(ChatFormatting.YELLOW));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    Araz.GLITCH_SOUND, SoundSource.HOSTILE, 0.7f, 1.0f);
            return false;
        }
        // Only the figure branches need canAppear and stage 2; sounds and world changes go ahead
        // without them.
        boolean mayAppear = canAppear(haunt, level) && stage >= 2;
        // --- 1) Door: knocking, sometimes he appears outside the door ---
        BlockPos door = findBlockNear(level, player.blockPosition(), 8, st -> Barriers.isDoor(st));
        // A door within 8 blocks takes the round 60% of the time: two knocks, and an 18% chance of
        // a figure 2 blocks past the door as seen from the player.
        if (door != null && r.nextFloat() < 0.6f) {
            level.playSound(null, door.getX() + 0.5, door.getY() + 0.5, door.getZ() + 0.5,
                    SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, SoundSource.HOSTILE, 1.0f, 0.85f);
            level.playSound(null, door.getX() + 0.5, door.getY() + 0.5, door.getZ() + 0.5,
                    SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, SoundSource.HOSTILE, 0.9f, 1.1f);
            if (mayAppear && r.nextFloat() < 0.18f) {
                Vec3 out = new Vec3(door.getX() + 0.5 - player.getX(), 0, door.getZ() + 0.5 - player.getZ())
                        .normalize().scale(2.0);
                BlockPos spot = findGround(level, Mth.floor(door.getX() + 0.5 + out.x),
                        door.getY(), Mth.floor(door.getZ() + 0.5 + out.z));
                if (spot != null && placeCloseVisitor(level, player, haunt.profile, spot, VoiceLine.DID_YOU_CLOSE_THE_DOOR)) {
                    markActive(haunt, level);
                    return true;
                }
            }
            return false;
        }
        // --- 1b) Glass: he appears outside a window ---
        BlockPos glass = findBlockNear(level, player.blockPosition(), 6,
                st -> st.is(Blocks.GLASS) || st.is(Blocks.GLASS_PANE));
        // Glass within 6 blocks: a 22% chance of a figure 2 blocks outside it, searched from one
        // block below the glass.
        if (glass != null && mayAppear && r.nextFloat() < 0.22f) {
            Vec3 out = new Vec3(glass.getX() + 0.5 - player.getX(), 0, glass.getZ() + 0.5 - player.getZ())
                    .normalize().scale(2.0);
            BlockPos spot = findGround(level, Mth.floor(glass.getX() + 0.5 + out.x),
                    glass.getY() - 1, Mth.floor(glass.getZ() + 0.5 + out.z));
            if (spot != null && placeCloseVisitor(level, player, haunt.profile, spot, VoiceLine.IM_WATCHING_YOU)) {
                markActive(haunt, level);
                return true;
            }
        }
        // --- 1c) Light snuffing ---
        if (ModConfig.get().lightSnuffing() && snuffLights(level, player)) {
            // Snuffing runs whenever it is enabled and a light is in range, and then ends the
            // round.
            return false;
        }
        // --- 1d) Village: massacre or disguise ---
        if (ModConfig.get().disguising()
                && ArazTracker.get(level.getServer()).ability(player.getUUID(), Evolution.DISGUISE)
                && Observer.isInVillage(level, player)) {
            // In a village with the disguise ability: a 35% chance of a massacre (stage 3, not
            // light mode), else a 25% chance of a disguise.
            if (r.nextFloat() < 0.35f && !ModConfig.get().lightModeEnabled() && naturalAllowed(haunt)
                    && stage >= 3 && villageMassacre(level, player)) {
                return false;
            }
            if (mayAppear && r.nextFloat() < 0.25f
                    && spawnDisguise(level, player)) {
                return false;
            }
        }
        // --- 2a) Animal possession ---
        if (r.nextFloat() < 0.30f && ModConfig.get().animalPossession() && stage >= 2
                && ArazTracker.get(level.getServer()).ability(player.getUUID(), Evolution.HERD_MASTER)
                && HauntedHerd.possessHerd(level, player)) {
            // 30% chance, stage 2 and the HERD_MASTER ability, and the herd must actually be
            // possessed.
            return false;
        }
        // --- 2b) Hanging ambush ---
        if (mayAppear && r.nextFloat() < 0.12f && huntAllowed(level, player)
                && spawnHangingAmbush(level, player, haunt)) {
            // 12% chance of a hanging ambush, only where hunting is allowed.
            markActive(haunt, level);
            return true;
        }
        // --- 2c) Record sign, at most every 30 minutes ---
        if (r.nextFloat() < 0.30f && level.getGameTime() >= haunt.recordSignAt
                && ArazTracker.get(level.getServer()).isIntroDone(player.getUUID())
                && recordSign(level, player)) {
            // 36000 ticks is thirty minutes.
            haunt.recordSignAt = level.getGameTime() + 36000;
            return false;
        }
        // --- 2d) Chest ransacked ---
        if (r.nextFloat() < 0.35f && ModConfig.get().chestShuffling() && ransackChest(level, player, r)) {
            // 35% chance when chest shuffling is enabled.
            return false;
        }
        // --- 3) Prank ---
        if (r.nextFloat() < 0.07f && stage >= 2
                && ArazTracker.get(level.getServer()).isIntroDone(player.getUUID())
                && doPrank(level, player, haunt)) {
            // 7% chance of a prank after the intro, from stage 2.
            return false;
        }

        // --- 4) Footprints ---
        leaveFootprints(level, player, r);
        // Footprints are the fallback when nothing above ended the round.
        return false;
    }

    /**
     * A short trail of coarse dirt on grass near the player; sometimes a sign at
     * its end.
     */
    private static void leaveFootprints(ServerLevel level, ServerPlayer player, RandomSource r) {
        BlockPos base = player.blockPosition();
        double ang = r.nextDouble() * Math.PI * 2;
        // The trail starts 4-7 blocks away and runs 3-5 steps in a random direction.
        int sx = Mth.floor(player.getX() + Math.cos(ang) * (4 + r.nextInt(4)));
        int sz = Mth.floor(player.getZ() + Math.sin(ang) * (4 + r.nextInt(4)));
        double dir = r.nextDouble() * Math.PI * 2;
        int steps = 3 + r.nextInt(3);
        BlockPos last = null;
        for (int i = 0; i < steps; i++) {
            int px = sx + (int) Math.round(Math.cos(dir) * i);
            int pz = sz + (int) Math.round(Math.sin(dir) * i);
            BlockPos ground = findGround(level, px, base.getY(), pz);
            if (ground == null) {
                continue;
            }
            BlockPos soil = ground.below();
            // Only grass under a free ground spot turns to coarse dirt; last keeps the final
            // converted step.
            if (level.getBlockState(soil).is(Blocks.GRASS_BLOCK)) {
                level.setBlockAndUpdate(soil, Blocks.COARSE_DIRT.defaultBlockState());
                last = ground;
            }
        }
        // 30% of the time a sign with a random rotation stands on the last step.
        if (last != null && r.nextFloat() < 0.3f) {
            level.setBlockAndUpdate(last, Blocks.OAK_SIGN.defaultBlockState()
                    .setValue(StandingSignBlock.ROTATION, r.nextInt(16)));
            if (level.getBlockEntity(last) instanceof SignBlockEntity sign) {
                Compat.writeSign(sign, Component.empty(),
                        Component.translatable("araz.tabela." + (1 + r.nextInt(4))));
            }
        }
    }

    /**
     * Places a sign near the player's bed or door showing one of the counts Araz
     * keeps about the player (observations, nights, lessons).
     */
    private static boolean recordSign(ServerLevel level, ServerPlayer player) {
        ArazTracker t = ArazTracker.get(level.getServer());
        UUID id = player.getUUID();
        List<String> keys = new ArrayList<>();
        List<Integer> nums = new ArrayList<>();
        // Observations of evolutions with a positive requirement and a positive count, plus nights
        // and lessons when above zero.
        for (Evolution a : Evolution.values()) {
            int v = t.observation(id, a.observation());
            if (a.required() > 0 && v > 0) {
                keys.add(a.observation());
                nums.add(v);
            }
        }
        int nights = t.nights(id);
        if (nights > 0) {
            keys.add("gece");
            nums.add(nights);
        }
        int lessons = t.lessons(id);
        if (lessons > 0) {
            keys.add("ders");
            nums.add(lessons);
        }
        if (keys.isEmpty()) {
            return false;
        }
        // A bed within 10 blocks is preferred, else a door within 8.
        BlockPos near = findBlockNear(level, player.blockPosition(), 10, st -> st.is(BlockTags.BEDS));
        if (near == null) {
            near = findBlockNear(level, player.blockPosition(), 8, st -> Barriers.isDoor(st));
        }
        if (near == null) {
            return false;
        }
        RandomSource r = level.getRandom();
        BlockPos spot = null;
        // 12 tries for a ground spot 2-4 blocks from it that is neither the player's own spot nor
        // directly next to it (distance squared above 2).
        for (int attempt = 0; attempt < 12 && spot == null; attempt++) {
            double angle = r.nextDouble() * Math.PI * 2;
            int d = 2 + r.nextInt(3);
            BlockPos g = findGround(level, near.getX() + (int) Math.round(Math.cos(angle) * d),
                    near.getY(), near.getZ() + (int) Math.round(Math.sin(angle) * d));
            if (g != null && g.distSqr(player.blockPosition()) > 2) {
                spot = g;
            }
        }
        if (spot == null) {
            return false;
        }
        // One count is chosen at random; its name completes the translation keys.
        int pick = r.nextInt(keys.size());
        String key = "araz.kayit_tabela." + keys.get(pick);
        level.setBlockAndUpdate(spot, Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, signRotation(spot, player)));
        if (level.getBlockEntity(spot) instanceof SignBlockEntity sign) {
            Compat.writeSign(sign, Component.translatable(key + ".ust", nums.get(pick)),
                    Component.translatable(key + ".alt"), Component.empty(),
                    Component.translatable("araz.kayit_tabela.imza"));
        }
        level.playSound(null, spot.getX() + 0.5, spot.getY() + 0.5, spot.getZ() + 0.5,
                SoundEvents.WOOD_PLACE, SoundSource.HOSTILE, 0.6f, 0.7f);
        return true;
    }

    /** Sign rotation (0-15) so that the sign faces the player. */
    private static int signRotation(BlockPos sign, ServerPlayer player) {
        double yaw = Math.toDegrees(Math.atan2(sign.getZ() + 0.5 - player.getZ(),
                sign.getX() + 0.5 - player.getX())) - 90.0;
        // 16 steps of 22.5 degrees, rounded and wrapped by & 15. Example: a sign straight +z of
        // the player gives atan2 90, yaw 0, rotation 8.
        return Mth.floor((yaw + 180.0) / 22.5 + 0.5) & 15;
    }

    /** A skull at the position and a sign beside it. */
    public static void deathTrace(ServerLevel level, BlockPos pos) {
        BlockPos ground = findGround(level, pos.getX(), pos.getY(), pos.getZ());
        if (ground == null) {
            return;
        }
        // The skull replaces whatever air block findGround found.
        level.setBlockAndUpdate(ground, Blocks.SKELETON_SKULL.defaultBlockState());
        // The first neighbour that is air over solid ground gets the sign; the loop stops after
        // one.
        for (BlockPos side : new BlockPos[]{ground.east(), ground.west(), ground.south(), ground.north()}) {
            if (level.getBlockState(side).isAir() && Compat.isSolid(level.getBlockState(side.below()))) {
                level.setBlockAndUpdate(side, Blocks.OAK_SIGN.defaultBlockState()
                        .setValue(StandingSignBlock.ROTATION, level.getRandom().nextInt(16)));
                if (level.getBlockEntity(side) instanceof SignBlockEntity sign) {
                    Compat.writeSign(sign, Component.empty(),
                            Component.translatable("araz.iz.durdu.1"),
                            Component.translatable("araz.iz.durdu.2"));
                }
                break;
            }
        }
    }

    /**
     * Mining glimpse: when the player breaks a block in an open cave, Araz may appear
     * briefly in a dark spot beyond it.
     */
    private static void tryMiningGlimpse(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (ArazTracker.get(level.getServer()).isSlain(player.getUUID())) {
            return;
        }
        Haunt h = HAUNTS.computeIfAbsent(player.getUUID(), id -> newHaunt(level, id));
        // The glimpse needs a free slot, its timer due, and no figure already near.
        if (!canAppear(h, level) || level.getGameTime() < h.glimpseAt || anyArazNear(level, player)) {
            return;
        }
        // Underground only.
        if (level.canSeeSkyFromBelowWater(pos)) {
            return;
        }
        // Enough air around the block (an open cave, not a narrow tunnel).
        int air = 0;
        // Counts the air in a 7x5x7 box (245 blocks) around the broken block; at least 22 are
        // needed.
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    cur.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (level.getBlockState(cur).isAir()) {
                        air++;
                    }
                }
            }
        }
        if (air < 22) {
            return;
        }
        // Higher chance near the player's usual mining depth.
        int usualMineY = Habits.mineY(ArazTracker.get(level.getServer()), player.getUUID());
        // Within 10 blocks of the stored usual depth the chance rises from 0.18 to 0.32, and a
        // failed roll retries sooner (1600 instead of 2400 ticks).
        boolean nearUsualDepth = usualMineY != Integer.MIN_VALUE && Math.abs(pos.getY() - usualMineY) <= 10;
        if (level.getRandom().nextFloat() > DevMode.chance(nearUsualDepth ? 0.32f : 0.18f)) {
            h.glimpseAt = level.getGameTime() + (nearUsualDepth ? 1600 : 2400);
            return;
        }
        // Beyond the broken block, seen from the player.
        Vec3 away = new Vec3(pos.getX() + 0.5 - player.getX(), 0, pos.getZ() + 0.5 - player.getZ());
        // When the block is in the player's own column the direction is zero, and every distance
        // lands on the block's own column.
        away = away.lengthSqr() > 0.01 ? away.normalize() : Vec3.ZERO;
        // Tries 6, 8, 10 and then 4 blocks past the block; the spot must be dark and at least 4
        // blocks from the player.
        for (int dist : new int[]{6, 8, 10, 4}) {
            BlockPos spot = findGround(level, Mth.floor(pos.getX() + 0.5 + away.x * dist),
                    pos.getY(), Mth.floor(pos.getZ() + 0.5 + away.z * dist));
            if (spot != null && spot.distSqr(player.blockPosition()) >= 16
                    && isDarkSpot(level, spot)) {
                ArazEntity araz = createFacing(level, player, spot);
                if (araz == null) {
                    return;
                }
                araz.beginEncounter(player, false, h.profile);
                araz.markCloseVisit();
                araz.markGlimpse();
                level.addFreshEntity(araz);
                markActive(h, level);
                h.glimpseAt = level.getGameTime() + (DevMode.on ? 600 : 9600 + level.getRandom().nextInt(12000));
                level.playSound(null, spot.getX() + 0.5, spot.getY() + 1.5, spot.getZ() + 0.5,
                        Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.9f, 0.9f);
                return;
            }
        }
    }

    /**
     * Kills a villager more than 6 blocks from the player, then places a disguised
     * villager nearby.
     */
    private static boolean villageMassacre(ServerLevel level, ServerPlayer player) {
        // Villagers within 22 blocks and more than 6 away (distance squared 36).
        List<Villager> victims = level.getEntitiesOfClass(Villager.class,
                player.getBoundingBox().inflate(22), v -> v.isAlive() && v.distanceToSqr(player) > 36);
        if (victims.isEmpty()) {
            return false;
        }
        Villager v = victims.get(level.getRandom().nextInt(victims.size()));
        double x = v.getX(), y = v.getY(), z = v.getZ();
        level.playSound(null, x, y, z, SoundEvents.VILLAGER_DEATH, SoundSource.HOSTILE, 1.4f, 0.85f);
        level.playSound(null, x, y, z, Araz.HURT_SOUND, SoundSource.HOSTILE, 1.2f, 0.7f);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1.0, z, 50, 0.4, 0.8, 0.4, 0.06);
        level.sendParticles(ParticleTypes.SQUID_INK, x, y + 1.0, z, 35, 0.3, 0.6, 0.3, 0.12);
        // Float.MAX_VALUE damage from the magic source.
        Compat.damage(v, level, level.damageSources().magic(), Float.MAX_VALUE);
        playLaterAt(player, Araz.GIGGLE_SOUND, 25, new Vec3(x, y + 1.0, z), 0.9f, 1.05f);
        // The disguise result is ignored; the massacre already counts as done.
        spawnDisguise(level, player);
        return true;
    }

    /** A silent villager 14-24 blocks away that is really Araz; it lasts a minute. */
    private static boolean spawnDisguise(ServerLevel level, ServerPlayer player) {
        RandomSource r = level.getRandom();
        // 8 tries at 14-24 blocks.
        for (int t = 0; t < 8; t++) {
            double ang = r.nextDouble() * Math.PI * 2;
            double dist = 14 + r.nextInt(11);
            BlockPos spot = findGround(level, Mth.floor(player.getX() + Math.cos(ang) * dist),
                    Mth.floor(player.getY()), Mth.floor(player.getZ() + Math.sin(ang) * dist));
            if (spot == null) {
                continue;
            }
            Villager act = Compat.create(EntityTypes.VILLAGER, level);
            if (act == null) {
                return false;
            }
            float yaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - (spot.getZ() + 0.5),
                    player.getX() - (spot.getX() + 0.5))) - 90.0);
            Compat.placeAt(act, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, yaw, 0.0F);
            // Silent and persistent; DISGUISES tracks it for 1200 ticks (one minute).
            act.setSilent(true);
            act.setPersistenceRequired();
            level.addFreshEntity(act);
            DISGUISES.add(new Disguise(act.getUUID(), player.getUUID(), level.getGameTime() + 1200));
            return true;
        }
        return false;
    }

    /** A disguised villager waiting for its victim. */
    private record Disguise(UUID villagerId, UUID victimId, long expiresAt) {}

    private static final List<Disguise> DISGUISES = new ArrayList<>();

    private static void tickDisguises(ServerLevel level) {
        if (DISGUISES.isEmpty()) {
            return;
        }
        DISGUISES.removeIf(d -> {
            Entity e = level.getEntity(d.villagerId());
            // Entries whose villager is gone or dead are dropped.
            if (!(e instanceof Villager v) || !v.isAlive()) {
                return true;
            }
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(d.victimId());
            // The villager is removed when the victim is offline or elsewhere, the minute is up,
            // or its chunk no longer ticks.
            if (player == null || player.level() != level || level.getGameTime() > d.expiresAt()
                    || !level.isPositionEntityTicking(v.blockPosition())) {
                v.discard();
                return true;
            }
            // The victim came within 4 blocks: the disguise drops and Araz stands there.
            if (v.distanceToSqr(player) <= 16) {
                BlockPos p = v.blockPosition();
                v.discard();
                level.sendParticles(ParticleTypes.LARGE_SMOKE, p.getX() + 0.5, p.getY() + 1.0,
                        p.getZ() + 0.5, 40, 0.3, 0.8, 0.3, 0.04);
                level.playSound(null, p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5,
                        Araz.GLITCH_SOUND, SoundSource.HOSTILE, 1.2f, 0.8f);
                Haunt hv = HAUNTS.get(d.victimId());
                // A replacement figure is made only if every other figure of the player could be
                // dismissed; it hunts half the time where hunting is allowed.
                ArazEntity real = dismissOthers(level, player) ? createFacing(level, player, p) : null;
                // Without a haunt record the figure is not added.
                if (real != null && hv != null) {
                    real.beginEncounter(player, huntAllowed(level, player) && level.getRandom().nextFloat() < 0.5f,
                            hv.profile);
                    level.addFreshEntity(real);
                    markActive(hv, level);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Hanging ambush: Araz hangs below a solid block 5-8 blocks above the ground,
     * 8-16 blocks from the player.
     */
    private static boolean spawnHangingAmbush(ServerLevel level, ServerPlayer player, Haunt h) {
        RandomSource r = level.getRandom();
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        // 10 tries at 8-16 blocks.
        for (int t = 0; t < 10; t++) {
            double ang = r.nextDouble() * Math.PI * 2;
            double dist = 8 + r.nextInt(9);
            int x = Mth.floor(player.getX() + Math.cos(ang) * dist);
            int z = Mth.floor(player.getZ() + Math.sin(ang) * dist);
            BlockPos ground = findGround(level, x, Mth.floor(player.getY()), z);
            if (ground == null) {
                continue;
            }
            // First solid block 5-8 above the ground.
            for (int dy = 5; dy <= 8; dy++) {
                cur.set(x, ground.getY() + dy, z);
                if (!Compat.isSolid(level.getBlockState(cur))) {
                    continue;
                }
                // The figure stands 4 below the ceiling block, so hang up to just under the
                // ceiling must be air, and hang must be above the ground.
                BlockPos hang = cur.below(4);
                if (hang.getY() <= ground.getY() || !level.getBlockState(hang).isAir()
                        || !level.getBlockState(hang.above()).isAir()
                        || !level.getBlockState(hang.above(2)).isAir()
                        || !level.getBlockState(hang.above(3)).isAir()) {
                    // break, not continue: only the lowest solid block of each column is tried.
                    break;
                }
                ArazEntity araz = createFacing(level, player, hang);
                if (araz == null) {
                    return false;
                }
                araz.beginEncounter(player, false, h.profile);
                araz.markHanging();
                level.addFreshEntity(araz);
                warnPets(level, player, hang);
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps random slots of a nearby chest or barrel and sometimes leaves bones in
     * an empty slot.
     */
    private static boolean ransackChest(ServerLevel level, ServerPlayer player, RandomSource r) {
        BlockPos box = findBlockNear(level, player.blockPosition(), 10,
                st -> st.is(Blocks.CHEST) || st.is(Blocks.BARREL));
        if (box == null || !(level.getBlockEntity(box) instanceof Container c)) {
            return false;
        }
        int size = c.getContainerSize();
        if (size < 2) {
            return false;
        }
        // Six random slot swaps.
        for (int i = 0; i < 6; i++) {
            // Six random swaps; a swap may pick the same slot twice.
            int a = r.nextInt(size), b = r.nextInt(size);
            ItemStack ta = c.getItem(a);
            c.setItem(a, c.getItem(b));
            c.setItem(b, ta);
        }
        // A quarter of the time: bones in the first empty slot.
        if (r.nextFloat() < 0.25f) {
            // The bones go in the first empty slot, if there is one.
            for (int i = 0; i < size; i++) {
                if (c.getItem(i).isEmpty()) {
                    c.setItem(i, new ItemStack(Items.BONE, 1 + r.nextInt(2)));
                    break;
                }
            }
        }
        c.setChanged();
        level.playSound(null, box.getX() + 0.5, box.getY() + 0.5, box.getZ() + 0.5,
                SoundEvents.CHEST_OPEN, SoundSource.HOSTILE, 0.7f, 0.75f);
        // The chest sounds open now and closes 45 ticks later, heard by everyone nearby.
        playLaterAt(player, SoundEvents.CHEST_CLOSE, 45,
                new Vec3(box.getX() + 0.5, box.getY() + 0.5, box.getZ() + 0.5), 0.7f, 0.75f);
        return true;
    }

    /** A close visit at a shaded spot near the requested one, with a voice line. */
    private static boolean placeCloseVisitor(ServerLevel level, ServerPlayer player, StalkerProfile profile,
            BlockPos requested, VoiceLine line) {
        // shadedSpot may move the spot up to two blocks to find darkness; with none in reach the
        // visit fails.
        BlockPos spot = shadedSpot(level, requested);
        if (spot == null) {
            return false;
        }
        ArazEntity araz = createFacing(level, player, spot);
        if (araz == null) {
            return false;
        }
        araz.beginEncounter(player, false, profile);
        araz.markCloseVisit();
        level.addFreshEntity(araz);
        VoiceLines.say(player, line, araz.getX(), araz.getEyeY(), araz.getZ());
        return true;
    }

    /** First block matching the test within the radius (and -2..3 vertically). */
    private static BlockPos findBlockNear(ServerLevel level, BlockPos around, int radius,
                                          Predicate<BlockState> test) {
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        // Scans x, z, y from the corner, so the result is the first match in that order, not the
        // nearest.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -2; dy <= 3; dy++) {
                    cur.set(around.getX() + dx, around.getY() + dy, around.getZ() + dz);
                    if (test.test(level.getBlockState(cur))) {
                        return cur.immutable();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ground in the column from 4 above to 10 below the given height: a solid block
     * with three air blocks above it.
     */
    public static BlockPos findGround(ServerLevel level, int x, int aroundY, int z) {
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        // Top-down from aroundY+4 to aroundY-10 (15 heights), so the highest valid spot wins:
        // solid below, air at the spot and at the two blocks above.
        for (int y = aroundY + 4; y >= aroundY - 10; y--) {
            cur.set(x, y, z);
            if (Compat.isSolid(level.getBlockState(cur.below()))
                    && level.getBlockState(cur).isAir()
                    && level.getBlockState(cur.above()).isAir()
                    && level.getBlockState(cur.above(2)).isAir()) {
                return cur.immutable();
            }
        }
        return null;
    }

    // ---- Abduction: Araz carries an animal or villager away and it disappears.

    private record Abduction(int arazId, UUID watcher, int[] remaining) {}

    /**
     * remaining is a one-element array, so the countdown can be decremented inside the record.
     */
    private static final List<Abduction> ABDUCTIONS = new ArrayList<>();

    /** Takes the animal or villager closest to the player's view direction. True = success. */
    private static boolean tryAbduction(ServerLevel level, ServerPlayer player) {
        // In a village, villagers within 16 blocks; elsewhere animals within 14. Either must be in
        // the player's line of sight.
        boolean villager = Observer.isInVillage(level, player);
        List<? extends LivingEntity> candidates = villager
                ? level.getEntitiesOfClass(Villager.class,
                player.getBoundingBox().inflate(16),
                v -> v.isAlive() && player.hasLineOfSight(v))
                : level.getEntitiesOfClass(Animal.class,
                player.getBoundingBox().inflate(14),
                a -> a.isAlive() && player.hasLineOfSight(a));
        if (candidates.isEmpty()) {
            return false;
        }
        // The one most in front of the player.
        Vec3 fw = player.getViewVector(1f);
        LivingEntity target = candidates.get(0);
        // The highest dot product with the view wins; -2 is below any possible cosine.
        double best = -2;
        for (LivingEntity c : candidates) {
            Vec3 dir = c.position().add(0, c.getBbHeight() * 0.5, 0)
                    .subtract(player.getEyePosition()).normalize();
            double d = dir.dot(fw);
            if (d > best) {
                best = d;
                target = c;
            }
        }
        ArazEntity araz = Compat.create(Araz.ARAZ, level);
        if (araz == null) {
            return false;
        }
        araz.markCarrier();
        float yaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - target.getZ(),
                player.getX() - target.getX())) - 90.0);
        Compat.placeAt(araz, target.getX(), target.getY(), target.getZ(), yaw, 0.0F);
        level.addFreshEntity(araz);
        // Dismount first so the target can be seated on the carrier.
        target.stopRiding();
        target.startRiding(araz, true, true);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                Araz.STARE_SOUND, SoundSource.HOSTILE, 1.2f, 0.55f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                villager ? SoundEvents.VILLAGER_HURT : SoundEvents.GENERIC_HURT,
                SoundSource.HOSTILE, 1.2f, 0.8f);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, target.getX(), target.getY() + 1,
                target.getZ(), 25, 0.4, 0.6, 0.4, 0.05);
        ABDUCTIONS.add(new Abduction(araz.getId(), player.getUUID(), new int[]{110})); // ~5.5 seconds
        return true;
    }

    private static void tickAbductions(ServerLevel level) {
        if (ABDUCTIONS.isEmpty()) {
            return;
        }
        ABDUCTIONS.removeIf(a -> {
            Entity e = level.getEntity(a.arazId());
            if (!(e instanceof ArazEntity araz) || !araz.isAlive()) {
                return true;
            }
            // Counts down once per overworld tick.
            a.remaining()[0]--;
            // Walk away from the watcher, with a new target every 10 ticks.
            ServerPlayer watcher = level.getServer().getPlayerList().getPlayer(a.watcher());
            // Every 10 ticks of the countdown the carrier is sent 14 blocks further from the
            // watcher at speed 1.25.
            if (watcher != null && a.remaining()[0] % 10 == 0) {
                Vec3 away = araz.position().subtract(watcher.position());
                away = new Vec3(away.x, 0, away.z);
                // A zero offset falls back to +x.
                if (away.lengthSqr() < 0.01) {
                    away = new Vec3(1, 0, 0);
                }
                away = away.normalize();
                araz.getNavigation().moveTo(araz.getX() + away.x * 14,
                        araz.getY(), araz.getZ() + away.z * 14, 1.25);
            }
            // Ends when time runs out or the watcher is 34 blocks away.
            double dist = watcher != null ? araz.distanceTo(watcher) : 999;
            // Example: the 110 ticks run out after 11 retargets; an offline watcher counts as 999
            // blocks away and ends the walk at once.
            if (a.remaining()[0] > 0 && dist < 34) {
                return false;
            }
            Entity rider = araz.getFirstPassenger();
            if (rider instanceof LivingEntity life) {
                life.stopRiding();
                level.sendParticles(ParticleTypes.SQUID_INK, life.getX(), life.getY() + 0.8,
                        life.getZ(), 30, 0.4, 0.6, 0.4, 0.1);
                // The carried entity is removed rather than killed.
                life.discard();
            }
            araz.forceVanish();
            return true;
        });
    }

    /** Clears all in-memory state. */
    public static void reset() {
        // Clears every static list and map; records are rebuilt lazily by newHaunt.
        HAUNTS.clear();
        DELAYED_SOUNDS.clear();
        CREATIVE_TOLD.clear();
        DISGUISES.clear();
        ABDUCTIONS.clear();
    }
}
