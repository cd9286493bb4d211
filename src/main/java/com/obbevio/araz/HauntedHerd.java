/*
 * Keeps a static list of possessed animals, shared by every level and player. possessHerd adds
 * entries and gives each animal glowing and speed for the same duration. tick must run every tick
 * for each level: it counts each entry down, steers the animal toward its victim and lets
 * aggressive ones strike. Entries leave the list when they expire, when the animal or victim is
 * lost, or when reset clears it.
 */
package com.obbevio.araz;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.Vec3;

/**
 * The host can possess nearby untamed adult animals. Possessed animals follow
 * their victim for a while; aggressive ones also strike when close.
 */
public final class HauntedHerd {
    private HauntedHerd() {}

    /**
     * remaining and hitCooldown are tick counts; because the record is immutable, tick writes a
     * fresh copy each pass.
     */
    private record Possessed(UUID animalId, UUID victimId, boolean aggressive, int remaining, int hitCooldown) {}

    private static final List<Possessed> POSSESSED_ANIMALS = new ArrayList<>();

    /** Possesses a few animals near the player. Returns false if there are none. */
    public static boolean possessHerd(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.getRandom();
        // The box reaches 18 blocks past the player's box on every side; babies and tamed pets are
        // never picked.
        List<Animal> candidates = level.getEntitiesOfClass(Animal.class, player.getBoundingBox().inflate(18.0),
                a -> a.isAlive() && !a.isBaby() && !(a instanceof TamableAnimal t && t.isTame()));
        if (candidates.isEmpty()) return false;
        // nextInt(3) gives 0 to 2, so one to three picks, capped at the number of candidates.
        int count = Math.min(candidates.size(), 1 + random.nextInt(3));
        boolean aggressive = random.nextBoolean() && !ModConfig.get().lightModeEnabled();
        int duration = 300 + random.nextInt(300); // 15-30 seconds
        for (int i = 0; i < count; i++) {
            // Picks may repeat, and repeats or already possessed animals are skipped, so fewer
            // than count may be taken while the method still returns true.
            Animal animal = candidates.get(random.nextInt(candidates.size()));
            if (POSSESSED_ANIMALS.stream().anyMatch(e -> e.animalId().equals(animal.getUUID()))) continue;
            POSSESSED_ANIMALS.add(new Possessed(animal.getUUID(), player.getUUID(), aggressive, duration, 0));
            animal.addEffect(new MobEffectInstance(MobEffects.GLOWING, duration, 0, false, false));
            animal.addEffect(new MobEffectInstance(MobEffects.SPEED, duration, 1, false, false));
            level.sendParticles(ParticleTypes.SQUID_INK, animal.getX(), animal.getY() + 0.8, animal.getZ(), 15, 0.3, 0.3, 0.3, 0.02);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(), Araz.MURMUR_SOUND, SoundSource.HOSTILE, 1.0F, 0.55F);
        return true;
    }

    /** Moves every possessed animal toward its victim and drops the expired or lost ones. */
    public static void tick(ServerLevel level) {
        if (POSSESSED_ANIMALS.isEmpty()) return;
        // Walking backwards lets remove(i) run without shifting entries not yet visited.
        for (int i = POSSESSED_ANIMALS.size() - 1; i >= 0; i--) {
            Possessed entry = POSSESSED_ANIMALS.get(i);
            ServerPlayer victim = level.getServer().getPlayerList().getPlayer(entry.victimId());
            // The animal is looked up only in this level, so an entry whose animal is in another
            // level is dropped when this level ticks.
            if (!(level.getEntity(entry.animalId()) instanceof Animal animal) || !animal.isAlive() || victim == null || victim.level() != level) {
                POSSESSED_ANIMALS.remove(i);
                continue;
            }
            int remaining = entry.remaining() - 1;
            if (remaining <= 0) {
                level.sendParticles(ParticleTypes.SMOKE, animal.getX(), animal.getY() + 0.8, animal.getZ(), 10, 0.2, 0.2, 0.2, 0.01);
                POSSESSED_ANIMALS.remove(i);
                continue;
            }
            animal.getNavigation().moveTo(victim.getX(), victim.getY(), victim.getZ(), 1.25);
            animal.getLookControl().setLookAt(victim, 60F, 60F);
            double distance = animal.distanceTo(victim);
            // The cooldown runs down every tick, even while the animal is too far to strike.
            int cooldown = Math.max(0, entry.hitCooldown() - 1);
            // After a hit the stored cooldown is 30, so the next strike can come 30 ticks later at
            // the earliest.
            if (entry.aggressive() && distance < 2.0 && cooldown == 0) {
                DamageSource source = level.damageSources().mobAttack(animal);
                Compat.damage(victim, level, source, 3.0F * ModConfig.get().damageFactor());
                Vec3 knockback = victim.position().subtract(animal.position()).normalize().scale(0.45);
                victim.push(knockback.x, 0.25, knockback.z);
                level.playSound(null, animal.getX(), animal.getY(), animal.getZ(), Araz.HURT_SOUND, SoundSource.HOSTILE, 0.9F, 0.7F);
                cooldown = 30;
            }
            // Every 60 ticks, three seconds, the animal murmurs and leaks ink.
            if (remaining % 60 == 0) {
                level.playSound(null, animal.getX(), animal.getY(), animal.getZ(), Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.6F, 0.5F);
                level.sendParticles(ParticleTypes.SQUID_INK, animal.getX(), animal.getY() + 0.9, animal.getZ(), 3, 0.2, 0.2, 0.2, 0.01);
            }
            POSSESSED_ANIMALS.set(i, new Possessed(entry.animalId(), entry.victimId(), entry.aggressive(), remaining, cooldown));
        }
    }

    /**
     * Only the list is cleared; glowing and speed effects already given stay until they run out.
     */
    public static void reset() {
        POSSESSED_ANIMALS.clear();
    }
}
