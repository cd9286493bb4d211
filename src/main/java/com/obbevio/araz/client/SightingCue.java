package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazEntity;
import com.obbevio.araz.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Plays a stare sound the moment the player starts looking at ARAZ and, if enabled,
 * silences other sounds while ARAZ is seen or close.
 */
public final class SightingCue {
    private SightingCue() {}

    /** Remaining ticks before a new sighting cue may play. */
    private static int cooldown;

    private static boolean sawBefore;

    /** Within this distance of ARAZ, other sounds are stopped. */
    private static final double SILENCE_DISTANCE = 28.0;

    public static void reset() {
        cooldown = 0;
        sawBefore = false;
    }

    public static void tick() {
        // The cooldown keeps running even while no world is loaded.
        if (cooldown > 0) cooldown--;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            sawBefore = false;
            return;
        }

        boolean seeing = false;
        double nearest = Double.MAX_VALUE;
        Vec3 eye = mc.player.getEyePosition();
        Vec3 look = mc.player.getViewVector(1.0F);
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof ArazEntity hunter)) continue;
            // Aims 2 blocks above ARAZ's feet.
            Vec3 delta = new Vec3(hunter.getX(), hunter.getY() + 2.0, hunter.getZ())
                    .subtract(eye);
            double distance = delta.length();
            nearest = Math.min(nearest, distance);
            // Once one sighting is found, later entities only update nearest. Below 0.5 blocks the
            // direction is too short to normalize reliably.
            if (distance > 48 || distance < 0.5 || seeing) continue;
            // Within roughly 35 degrees of the view direction.
            if (delta.normalize().dot(look) > 0.82) seeing = true;
        }

        boolean silence = ModConfig.get().sightingSilence();
        // The cue plays only when seeing starts, and at most once every 300 ticks.
        if (seeing && !sawBefore && cooldown <= 0) {
            cooldown = 300;
            if (silence) {
                mc.getMusicManager().stopPlaying();
                mc.getSoundManager().stop(null, SoundSource.AMBIENT);
                mc.getSoundManager().stop(null, SoundSource.MUSIC);
            }
            mc.getSoundManager().play(SimpleSoundInstance.forUI(Araz.STARE_SOUND, 0.55F, 0.85F));
        }
        // This is updated during the cooldown too, so a stare that outlasts the cooldown does not
        // fire again.
        sawBefore = seeing;
        // nearest also counts dead ARAZ. These sources are stopped on every tick while close.
        if (silence && nearest < SILENCE_DISTANCE) {
            mc.getSoundManager().stop(null, SoundSource.NEUTRAL);
            mc.getSoundManager().stop(null, SoundSource.AMBIENT);
            mc.getSoundManager().stop(null, SoundSource.MUSIC);
        }
    }
}
