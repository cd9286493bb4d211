package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Learns from PLAYER BEHAVIOR in the world. Hooks the "use block" event
 * (doors, bells — we only listen) and scans for animals and villagers near
 * players.
 */
public final class Observer {

    private Observer() {}

    /** Anti-spam: "<uuid>:<obs>" -> gametime of the next allowed observation. */
    private static final Map<String, Long> COOLDOWNS = new HashMap<>();

    private static final long DOOR_COOLDOWN = 600;       // 30 s
    private static final long ANIMAL_COOLDOWN = 1200;   // 60 s
    private static final long VILLAGER_COOLDOWN = 2400; // 120 s
    private static final long SLEEP_COOLDOWN = 200;      // 10 s

    /** Listener registration – called once. */
    public static void init() {
        // The handler always returns PASS, so the clicked block still reacts as usual. It only
        // observes.
        Platform.I.onBlockUse((player, level, hand, hit) -> {
            if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel serverLevel)) {
                return InteractionResult.PASS;
            }
            if (player.isSpectator()) {
                return InteractionResult.PASS;
            }

            BlockState state = level.getBlockState(hit.getBlockPos());
            // This fires on every use of a door, trapdoor or gate. The per-player cooldown in
            // observe limits how often it counts.
            if (Barriers.isDoor(state) || Barriers.isTrapdoor(state) || Barriers.isGate(state)) {
                observe(serverLevel, sp, Evolution.BREAKER, DOOR_COOLDOWN);
            }

            // A bell or a note block drops a noise lure at the right-clicked spot.
            if (state.getBlock() instanceof net.minecraft.world.level.block.BellBlock
                    || state.getBlock() instanceof net.minecraft.world.level.block.NoteBlock) {
                HauntManager.addNoiseAt(sp, hit.getBlockPos());
            }

            // Block placement is passed on to the haunt manager.
            if (player.getItemInHand(hand).getItem() instanceof BlockItem) {
                // This runs for any held BlockItem on any clicked block, whether or not a
                // placement follows.
                HauntManager.onBlockPlacing(sp, serverLevel, hit.getBlockPos(), hit.getDirection());
            }
            return InteractionResult.PASS;
        });

        // Going to sleep teaches possession.
        Platform.I.onSleepStarted((entity, sleepingPos) -> {
            if (entity instanceof ServerPlayer sp && sp.level() instanceof ServerLevel serverLevel) {
                observe(serverLevel, sp, Evolution.POSSESSION, SLEEP_COOLDOWN);
                HauntManager.onSleepStarted(sp, sleepingPos);
            }
        });
    }

    /** Per-player range scans for animals and villagers. */
    public static void tickPlayer(ServerLevel level, ServerPlayer player) {
        // Healthy (full-health) animals nearby → herd master; wounded animals do not teach it.
        boolean animalNearby = !level.getEntitiesOfClass(Animal.class, player.getBoundingBox().inflate(4.0),
                a -> a.isAlive() && a.getHealth() >= a.getMaxHealth()).isEmpty();
        if (animalNearby) {
            observe(level, player, Evolution.HERD_MASTER, ANIMAL_COOLDOWN);
        }
        if (isInVillage(level, player)) {
            observe(level, player, Evolution.DISGUISE, VILLAGER_COOLDOWN);
        }
    }

    /** Two or more villagers nearby is enough to count as a village. */
    public static boolean isInVillage(ServerLevel level, ServerPlayer player) {
        return level.getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(20.0),
                LivingEntity::isAlive).size() >= 2;
    }

    /** Registers an observation and performs the evolution moment when due. */
    private static void observe(ServerLevel level, ServerPlayer player, Evolution ability, long cooldown) {
        ArazTracker tracker = ArazTracker.get(level.getServer());
        UUID uuid = player.getUUID();
        // Until the intro is done, observations are dropped entirely, and no cooldown is stored
        // for them.
        if (!tracker.isIntroDone(uuid)) {
            return;
        }

        // The key starts with "<uuid>:", and forget depends on that prefix. Each player has one
        // cooldown per observation type.
        String key = uuid + ":" + ability.observation();
        long now = level.getGameTime();
        Long nextAllowed = COOLDOWNS.get(key);
        // The next-allowed time is stored before addObservation runs, so every counted observation
        // starts a gap. With a 600-tick cooldown, learningSpeed 100 gives 600 ticks and 200 gives
        // 300, and the gap never drops below 20 ticks.
        if (nextAllowed != null && now < nextAllowed) {
            return;
        }
        // The learning-speed config scales the cooldown: the faster it learns, the shorter the gap between observations.
        COOLDOWNS.put(key, now + Math.max(20, cooldown * 100 / ModConfig.get().learningSpeed()));

        Evolution unlocked = tracker.addObservation(uuid, ability.observation());
        if (unlocked == null) {
            return;
        }

        // Evolution moment: scary chat line + sound.
        player.sendSystemMessage(Component.translatable("araz.evrim." + unlocked.langKey())
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.GLITCH_SOUND, SoundSource.HOSTILE, 1.0f, 0.6f);
        // Voice line from behind the player.
        VoiceLines.sayFromBehind(player, VoiceLine.IM_LEARNING_YOU);
    }

    public static void forget(UUID player) {
        // This drops every observation cooldown of that player at once.
        COOLDOWNS.keySet().removeIf(k -> k.startsWith(player + ":"));
    }

    public static void reset() {
        COOLDOWNS.clear();
    }
}
