package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazEntity;
import com.obbevio.araz.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Looping tension track that grows louder as ARAZ gets closer and fades out when it is gone.
 */
public final class TensionMusic {
    private TensionMusic() {}

    /** ARAZ within this distance raises the track. */
    private static final double RANGE = 36.0;

    /** Highest loop volume. */
    private static final float MAX_VOLUME = 0.8F;

    /**
     * Null, or the sound currently playing. Only one loop exists at a time.
     */
    private static Loop loop;

    /** Smoothed 0..1 intensity. */
    private static float level;

    public static void reset() {
        level = 0.0F;
        if (loop != null) {
            loop.end();
            loop = null;
        }
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            reset();
            return;
        }

        float target = 0.0F;
        if (ModConfig.get().tensionMusicEnabled()) {
            double nearest = Double.MAX_VALUE;
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e instanceof ArazEntity && e.isAlive()) {
                    nearest = Math.min(nearest, e.distanceTo(mc.player));
                }
            }
            if (nearest < RANGE) {
                // The target is 1.0 up to about 5.4 blocks and bottoms out at 0.25 near 36 blocks.
                // It jumps from 0 to 0.25 on entering range.
                target = (float) Mth.clamp(1.15 - (nearest / RANGE), 0.25, 1.0);
            }
        }

        // Rise by at most 0.02 per tick, fall by at most 0.012.
        level += target > level ? Math.min(0.02F, target - level) : -Math.min(0.012F, level - target);

        // A new loop also starts if the sound engine stopped the previous one.
        if (level > 0.01F && (loop == null || loop.isStopped())) {
            loop = new Loop();
            mc.getSoundManager().play(loop);
        }
        // The volume is only changed through set().
        if (loop != null) {
            loop.set(level);
            // Uses the same threshold as the start, so the loop ends once the level has faded.
            // From full, that takes about 84 ticks.
            if (level <= 0.01F) {
                loop.end();
                loop = null;
            }
        }
    }

    /** Non-positional looping track; its volume is set from outside. */
    private static final class Loop extends AbstractTickableSoundInstance {
        Loop() {
            super(Araz.TENSION_SOUND, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
            this.looping = true;
            this.delay = 0;
            // Starts at the volume floor. canStartSilent lets it play at that level.
            this.volume = 0.01F;
            this.relative = true;
            // Relative with no attenuation, so it sounds at the listener at the same level
            // everywhere.
            this.attenuation = Attenuation.NONE;
        }

        void set(float intensity) {
            // Never drops below 0.01 and reaches 0.8 at full intensity.
            this.volume = Math.max(0.01F, intensity * MAX_VOLUME);
        }

        void end() {
            this.stop();
        }

        /**
         * Left empty so that the volume follows set() only.
         */
        @Override
        public void tick() {}

        /** Lets the loop start at near-zero volume. */
        @Override
        public boolean canStartSilent() {
            return true;
        }
    }
}
