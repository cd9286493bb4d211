package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerRotationPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The evolved Araz's POSSESSION: pranks arrive on a randomized delay — locked
 * controls, shuffled inventory, a closed window, a misdirected gaze, a dropped
 * item, breaking the block you face, a sudden hop, or a forced charge AT A MOB
 * that ends in a real swing.
 */
public final class PossessionManager {

    private static final int MIN_DURATION = 200; // 10 s
    private static final int MAX_DURATION = 320;

    private PossessionManager() {}

    /** One possessed player's episode. */
    private static final class Episode {
        final UUID playerId;
        int remaining;
        int nextPrank;            // countdown (ticks) until the next prank
        int lockRemaining;        // countdown of an ongoing full movement lock (ticks)
        int liftsLeft = 2;        // how many sudden hops are still allowed this episode
        int chargeTargetId = -1;  // entity being forced into, -1 when no charge is running
        int chargeRemaining;      // ticks left grinding the charge onto that target

        Episode(UUID playerId, int duration) {
            this.playerId = playerId;
            this.remaining = duration;
            this.nextPrank = 20; // short breather before the first prank
        }
    }

    private static final List<Episode> EPISODES = new ArrayList<>();

    private static final int CHARGE_DURATION = 70; // ticks; enough to walk up and land a swing
    private static final double CHARGE_RANGE = 14.0;

    public static boolean isPossessed(UUID playerId) {
        return EPISODES.stream().anyMatch(e -> e.playerId.equals(playerId));
    }

    /** Installs a possession episode; consumes the stalker (the soul enters the body). */
    public static void possess(ServerLevel level, ServerPlayer victim, ArazEntity stalker) {
        // One episode per player. On this early return the stalker is left in the world, not
        // discarded.
        if (isPossessed(victim.getUUID())) {
            return;
        }
        RandomSource random = level.getRandom();
        // nextInt's bound is exclusive, so the duration is 200 to 319 ticks, and MAX_DURATION
        // itself is never reached.
        int duration = MIN_DURATION + random.nextInt(MAX_DURATION - MIN_DURATION);
        EPISODES.add(new Episode(victim.getUUID(), duration));

        // Possession entrance: dark smoke + squid-ink burst, a menacing cue, and Araz's laugh.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                60, 0.4, 1.0, 0.4, 0.05);
        level.sendParticles(ParticleTypes.SQUID_INK, victim.getX(), victim.getY() + 1.2, victim.getZ(),
                30, 0.3, 0.8, 0.3, 0.1);
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(), Araz.GLITCH_SOUND,
                SoundSource.HOSTILE, 1.2f, 0.7f);
        HauntManager.playLater(victim, Araz.GIGGLE_SOUND, 25);
        victim.sendSystemMessage(Component.translatable("araz.musallat.giris")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        // Voiced possession line.
        ArazSpeechPayload.sendVoiced(victim, "araz.musallat.beden");

        // Debuffs lasting a little past the episode.
        victim.addEffect(new MobEffectInstance(MobEffects.GLOWING, duration + 60, 0, false, false));
        // Both effects run 60 ticks past the episode. finish removes only Slowness and Weakness,
        // so Nausea and Glowing run out on their own.
        victim.addEffect(new MobEffectInstance(MobEffects.NAUSEA, duration + 60, 0, false, false));
        Platform.I.sendToPlayer(victim, new PossessionPayload(true));

        // This encounter ends as a possession.
        HauntManager.encounterEnded(victim.getUUID(), level, stalker.countsAsLesson(), false);

        stalker.discard(); // it has become the possession itself
    }

    /**
     * Runs from the level tick. Episodes remove themselves from the list when
     * they're done.
     */
    public static void tick(ServerLevel level) {
        if (EPISODES.isEmpty()) {
            return;
        }
        EPISODES.removeIf(episode -> {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(episode.playerId);
            if (player == null || !player.isAlive() || player.isRemoved()) {
                // The payload is only sent while the player still has a network connection.
                if (player != null && player.connection != null) {
                    Platform.I.sendToPlayer(player, new PossessionPayload(false));
                }
                return true; // player gone — drop the episode quietly
            }
            // A level mismatch ends the episode via finishSilently: no exit line and no new Araz.
            if (player.level() != level) {
                finishSilently(player); // different level — end without a banner or a new Araz
                return true;
            }
            episode.remaining--;

            // Full movement lock ("your feet stopped working") — only the horizontal channel,
            // so a fall under gravity is still possible (no weird midair hovering).
            if (episode.lockRemaining > 0) {
                episode.lockRemaining--;
                // Refreshing every 5 ticks with lockRemaining + 10 keeps Slowness and Weakness
                // active until the lock ends.
                if (episode.lockRemaining % 5 == 0) {
                    player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, episode.lockRemaining + 10,
                            10, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, episode.lockRemaining + 10,
                            2, false, false));
                }
                // Only X and Z are zeroed. Y is kept, so gravity still pulls the player down.
                player.setDeltaMovement(0.0, player.getDeltaMovement().y, 0.0);
                Compat.sendVelocity(player);
            }
            // The lock step above runs before this check, so the last tick is still locked.
            // Episode end follows.
            if (episode.remaining <= 0) {
                finish(level, player);
                return true;
            }

            // Extending nausea + a periodic action-bar line.
            if (episode.remaining % 10 == 0) {
                // Refreshed every 10 ticks with remaining + 40, so Nausea always outlasts what is
                // left of the episode.
                player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, episode.remaining + 40, 0, false, false));
            }
            if (episode.remaining % 40 == 0) {
                actionBar(player, "araz.musallat.beden");
            }
            // The inner world: dark wisps now and then + a low rumble from nowhere.
            if (episode.remaining % 30 == 0) {
                level.sendParticles(ParticleTypes.SQUID_INK, player.getX(),
                        player.getY() + 1.4, player.getZ(), 4, 0.25, 0.3, 0.25, 0.01);
            }
            if (episode.remaining % 80 == 0) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.6f, 0.5f);
            }

            // A forced charge in progress owns the body — no new pranks on top of it.
            if (episode.chargeRemaining > 0) {
                episode.chargeRemaining--;
                tickCharge(level, player, episode);
                return false;
            }

            // The actual prank, on a randomized delay.
            episode.nextPrank--;
            if (episode.nextPrank <= 0) {
                // This gives a delay of 25 to 69 ticks.
                episode.nextPrank = 25 + level.getRandom().nextInt(45); // about 1.25–3.5 s between pranks
                playPrank(level, player, episode);
            }
            return false;
        });
    }

    private static void playPrank(ServerLevel level, ServerPlayer player, Episode episode) {
        RandomSource random = level.getRandom();
        // Roll 7 reaches the default hop. Once liftsLeft is 0 the roll is 0 to 6, so no more hops
        // happen.
        int roll = random.nextInt(episode.liftsLeft > 0 ? 8 : 7);
        switch (roll) {
            case 0 -> {
                // Locked controls — "your hands stopped listening".
                int locked = 40 + random.nextInt(40); // 2–4 s
                episode.lockRemaining = locked;
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, locked, 10, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, locked, 2, false, false));
                player.setDeltaMovement(0.0, player.getDeltaMovement().y, 0.0);
                Compat.sendVelocity(player);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.9f, 0.6f);
            }
            case 1 -> {
                // Swap inventory items — looks like inventory corruption.
                shuffle(player, 4 + random.nextInt(5));
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        Araz.GLITCH_SOUND, SoundSource.HOSTILE, 0.7f, 1.2f);
            }
            case 2 -> {
                // Close whatever container is open.
                player.closeContainer();
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        Araz.GLITCH_SOUND, SoundSource.HOSTILE, 0.8f, 0.9f);
            }
            case 3 -> {
                // A glitched look — stare somewhere wrong for a moment.
                float yaw = player.getYRot() + (random.nextFloat() - 0.5f) * 160.0f;
                float pitch = Mth.clamp(player.getXRot() + (random.nextFloat() - 0.5f) * 60.0f, -80.0f, 80.0f);
                // Teleporting to the current position applies only the new rotation on the client.
                player.connection.teleport(player.getX(), player.getY(), player.getZ(), yaw, pitch);
            }
            case 4 -> {
                // Drop the held item (or, with empty hands, shuffle the inventory a little).
                if (!player.getMainHandItem().isEmpty()) {
                    player.drop(false);
                    level.playSound(null, player.getX(), player.getY(), player.getZ(),
                            Araz.GIGGLE_SOUND, SoundSource.HOSTILE, 0.5f, 1.25f);
                } else {
                    shuffle(player, 3);
                }
            }
            case 5 -> {
                // Break whatever block the player is facing.
                breakBlock(level, player);
            }
            case 6 -> {
                // Begin the forced charge (see tickCharge), stretched over several ticks.
                forceAttack(level, player, episode);
            }
            default -> {
                // One sudden hop, capped to two per episode.
                episode.liftsLeft--;
                // This gives a vertical push of 0.86 with horizontal jitter of at most ±0.125 per
                // axis.
                player.setDeltaMovement((random.nextDouble() - 0.5) * 0.25, 0.86,
                        (random.nextDouble() - 0.5) * 0.25);
                Compat.sendVelocity(player);
                // The motion packet makes the client apply the hop right away.
                player.connection.send(new ClientboundSetEntityMotionPacket(player));
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        Araz.STARE_SOUND, SoundSource.HOSTILE, 1.1f, 0.75f);
                level.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + 0.2,
                        player.getZ(), 20, 0.3, 0.2, 0.3, 0.05);
            }
        }
    }

    /** Breaks whatever block the player is looking at — the "grief" crime. */
    private static void breakBlock(ServerLevel level, ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        // The ray reaches 4.5 blocks from the eyes, hits block outlines and passes through fluids.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(4.5)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0f || level.getBlockEntity(pos) != null) {
            return; // unbreakable or has a block entity — never breaks those through the player
        }
        // The block drops its items, and the player is passed as the breaking entity.
        level.destroyBlock(pos, true, player);
        level.playSound(null, pos, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                SoundSource.HOSTILE, 0.9f, 0.7f);
        Compat.swingHand(player, InteractionHand.MAIN_HAND);
    }

    /** Starts forcing the player's charge at the highest-priority living thing in range. */
    private static void forceAttack(ServerLevel level, ServerPlayer player, Episode episode) {
        // The check is the target's line of sight to the player. Araz entities are never picked.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(CHARGE_RANGE),
                e -> e.isAlive() && e != player && !(e instanceof ArazEntity) && e.hasLineOfSight(player));
        if (nearby.isEmpty()) {
            return; // nothing to attack right now
        }
        // Iron golems first, then villagers and wolves, then players, then everything else.
        // Picks RANDOMLY among whoever ties at the top.
        nearby.sort((a, b) -> Integer.compare(priority(b), priority(a)));
        int topPriority = priority(nearby.get(0));
        List<LivingEntity> topCandidates = nearby.stream().filter(e -> priority(e) == topPriority).toList();
        LivingEntity target = topCandidates.get(player.getRandom().nextInt(topCandidates.size()));
        episode.chargeTargetId = target.getId();
        episode.chargeRemaining = CHARGE_DURATION;
        // Clearing the lock stops tick() from zeroing the charge's horizontal motion.
        episode.lockRemaining = 0; // a charge needs the feet back, even if a lock was running
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.GIGGLE_SOUND, SoundSource.HOSTILE, 0.7f, 1.15f);
    }

    private static int priority(LivingEntity entity) {
        if (entity instanceof IronGolem) return 3;
        if (entity instanceof Villager
                || entity instanceof Wolf) return 2;
        if (entity instanceof Player) return 1;
        return 0;
    }

    /** Walks the victim onto its target and swings once in range. */
    private static void tickCharge(ServerLevel level, ServerPlayer player, Episode episode) {
        // The target is looked up by id every tick. If it is gone, dead or not living, the charge
        // ends and pranks resume on the next tick.
        Entity raw = level.getEntity(episode.chargeTargetId);
        if (!(raw instanceof LivingEntity target) || !target.isAlive()) {
            episode.chargeRemaining = 0;
            episode.chargeTargetId = -1;
            return;
        }

        // Point the actual view at the target every tick.
        double dx = target.getX() - player.getX();
        double dz = target.getZ() - player.getZ();
        // Game yaw 0 faces +Z, while atan2(dz, dx) measures from +X, hence the -90. A target
        // straight along +Z gives atan2(1, 0) = 90°, which becomes yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        // The target point is the middle of its bounding box. Pitch is negated because a negative
        // pitch looks up.
        float pitch = (float) -Math.toDegrees(Math.atan2(
                target.getY() + target.getBbHeight() * 0.5 - player.getEyeY(), Math.sqrt(dx * dx + dz * dz)));
        player.connection.send(new ClientboundPlayerRotationPacket(yaw, false, pitch, false));
        player.setYRot(yaw);
        player.setXRot(pitch);
        player.setYHeadRot(yaw);

        double distance = Math.sqrt(dx * dx + dz * dz);
        // Only horizontal distance counts, so a target well above or below within 2.2 blocks still
        // gets the swing.
        if (distance > 2.2) {
            Vec3 flat = new Vec3(dx / distance, 0, dz / distance);
            Vec3 velocity = player.getDeltaMovement();
            // The push is 0.42 blocks per tick straight at the target. Vertical motion is kept.
            player.setDeltaMovement(flat.x * 0.42, velocity.y, flat.z * 0.42);
            Compat.sendVelocity(player);
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
            if (episode.chargeRemaining % 9 == 0) {
                level.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + 0.1,
                        player.getZ(), 3, 0.2, 0.05, 0.2, 0.01);
            }
            return;
        }

        // In range — one real swing, then the charge is spent.
        player.attack(target);
        Compat.swingHand(player, InteractionHand.MAIN_HAND);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.GIGGLE_SOUND, SoundSource.HOSTILE, 0.6f, 1.25f);
        episode.chargeRemaining = 0;
        episode.chargeTargetId = -1;
    }

    private static void actionBar(ServerPlayer player, String key) {
        player.connection.send(new ClientboundSetActionBarTextPacket(
                Component.translatable(key).withStyle(ChatFormatting.DARK_RED)));
    }

    /** Swaps random pairs among the first 36 inventory slots. */
    private static void shuffle(ServerPlayer player, int swaps) {
        RandomSource random = player.getRandom();
        Inventory inventory = player.getInventory();
        for (int i = 0; i < swaps; i++) {
            // Slots 0 to 35 cover the hotbar and main inventory. Armor and offhand are never
            // touched.
            int a = random.nextInt(36); // hotbar (0-8) and main inventory
            int b = random.nextInt(36);
            // An equal pair is skipped without another roll, so fewer swaps than requested can
            // happen.
            if (a == b) {
                continue;
            }
            ItemStack first = inventory.getItem(a);
            inventory.setItem(a, inventory.getItem(b));
            inventory.setItem(b, first);
        }
        // This sends the swapped slots to the client.
        player.containerMenu.broadcastChanges();
    }

    private static void finishSilently(ServerPlayer player) {
        Platform.I.sendToPlayer(player, new PossessionPayload(false));
        player.removeEffect(MobEffects.SLOWNESS);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.NAUSEA);
        player.removeEffect(MobEffects.GLOWING);
    }

    /** The episode ends cleanly; a real Araz materializes nearby. */
    private static void finish(ServerLevel level, ServerPlayer player) {
        Platform.I.sendToPlayer(player, new PossessionPayload(false));
        player.removeEffect(MobEffects.SLOWNESS);
        player.removeEffect(MobEffects.WEAKNESS);
        player.sendSystemMessage(Component.translatable("araz.musallat.cikis")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));

        // Araz materializes three blocks along the player's view direction, facing the player.
        Vec3 look = player.getViewVector(1.0f);
        // Only the horizontal part of the look is used, so pitch does not shorten the 3-block
        // offset.
        Vec3 ahead = new Vec3(look.x, 0, look.z).normalize();
        int x = Mth.floor(player.getX() + ahead.x * 3.0);
        int z = Mth.floor(player.getZ() + ahead.z * 3.0);
        BlockPos spawnAt = HauntManager.findGround(level, x, player.blockPosition().getY(), z);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(),
                50, 0.4, 1.0, 0.4, 0.06);

        // Because of short-circuiting, dismissOthers is only called when ground was found. The new
        // Araz appears only if it also returns true.
        if (spawnAt != null && HauntManager.dismissOthers(level, player)) {
            ArazEntity emerged = Compat.create(Araz.ARAZ, level);
            if (emerged != null) {
                // The yaw is worked out from the block centre, as in tickCharge, so it faces the
                // player.
                float yaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - (spawnAt.getZ() + 0.5),
                        player.getX() - (spawnAt.getX() + 0.5))) - 90.0);
                Compat.placeAt(emerged, spawnAt.getX() + 0.5, spawnAt.getY(), spawnAt.getZ() + 0.5, yaw, 0);
                emerged.beginEncounter(player, false, new StalkerProfile());
                emerged.markGlimpse(); // already seen — no slow reveal after it
                level.addFreshEntity(emerged);
            }
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.GIGGLE_SOUND, SoundSource.HOSTILE, 1.0f, 0.95f);
    }

    /**
     * The lists are cleared without sending the end payload or removing effects.
     */
    public static void reset() {
        EPISODES.clear();
    }
}
