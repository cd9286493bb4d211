/*
 * A jumpscare runs in two phases driven by two counters. trigger sets ticks to 18 and glitchTicks
 * to 34, plays the scare sound as a UI sound and raises the fear meter through FearSystem.spike.
 * tick lowers both counters by one per call. While ticks is above zero, render draws the zooming
 * face; after that it hands off to renderGlitch, which draws random flicker bars until glitchTicks
 * reaches zero. reset zeroes both counters, so nothing is drawn.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.ModConfig;

import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Full-screen jumpscare face, followed by a short flicker effect.
 */
public final class JumpscareOverlay {
    private JumpscareOverlay() {}

    private static final Identifier FACE =
            Araz.id("textures/entity/jumpscare_yuz.png");

    private static final int DURATION = 18;

    private static final int GLITCH_DURATION = 16;

    private static final Random RANDOM = new Random();

    private static int ticks;

    private static int glitchTicks;

    public static void trigger() {
        ticks = DURATION;
        // glitchTicks also counts the face phase, so 18 + 16 = 34 leaves the flicker its full 16
        // ticks after ticks reaches zero.
        glitchTicks = GLITCH_DURATION + DURATION;
        Minecraft.getInstance()
                .getSoundManager()
                .play(SimpleSoundInstance.forUI(Araz.JUMPSCARE_SOUND, 1.0F));
        // The jumpscare also spikes the fear meter.
        FearSystem.spike();
    }

    public static void reset() {
        ticks = 0;
        glitchTicks = 0;
    }

    public static void tick() {
        if (ticks > 0) {
            ticks--;
        }
        if (glitchTicks > 0) {
            glitchTicks--;
        }
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (ticks <= 0) {
            renderGlitch(g);
            return;
        }

        int w = g.guiWidth();
        int h = g.guiHeight();
        // progress rises from 0 on the first frame (ticks 18) to 0.5 at ticks 9, and about 0.94 at
        // ticks 1; it drives the zoom.
        float progress = 1.0F - (ticks / (float) DURATION);

        // Fade out over the last 4 ticks.
        float alphaF = ticks <= 4 ? ticks / 4.0F : 1.0F;
        // For example, ticks 2 gives alphaF 0.5 and a = 127; above 4 ticks, a stays at 255.
        int a = Mth.clamp((int) (alphaF * 255.0F), 0, 255);

        // Dark backdrop behind the face.
        g.fill(0, 0, w, h, argb(a, 4, 2, 8));

        // The face zooms in unless photosensitivity mode is on.
        float scale = ModConfig.get().photosensitivityEnabled() ? 1.3F : 1.3F + progress * 0.35F;
        // The face is square and sized from the screen height, so it always overflows vertically;
        // with h = 240 and scale 1.3, size is 312.
        int size = (int) (h * scale);
        int x = (w - size) / 2;
        // With h = 240 and size 312, y = (int)(105.6 - 96.72) = 8, which puts the face slightly
        // above center.
        int y = (int) (h * 0.44F - size * 0.31F);
        // The whole 32x32 texture is stretched to size by size, tinted with the same alpha as the
        // backdrop.
        g.blit(RenderPipelines.GUI_TEXTURED, FACE, x, y, 0, 0, size, size, 32, 32, 32, 32, argb(a, 255, 255, 255));
    }

    /**
     * Flickering bars after the face is gone; skipped in photosensitivity mode.
     */
    private static void renderGlitch(GuiGraphicsExtractor g) {
        if (glitchTicks <= 0 || ModConfig.get().photosensitivityEnabled()) return;
        int w = g.guiWidth();
        int h = g.guiHeight();
        // fade goes from 1 at glitchTicks 16 down to 1/16 at glitchTicks 1.
        float fade = Math.min(1.0F, glitchTicks / (float) GLITCH_DURATION);

        int bars = 1 + RANDOM.nextInt(2);
        for (int i = 0; i < bars; i++) {
            // The max(1, ...) keeps the nextInt bound positive on very short screens, because
            // nextInt rejects a bound of zero or less.
            int y = RANDOM.nextInt(Math.max(1, h - 3));
            int barH = 1 + RANDOM.nextInt(3);
            boolean light = RANDOM.nextBoolean();
            int a = (int) ((20 + RANDOM.nextInt(60)) * fade);
            int color = light ? argb(a, 220, 220, 235) : argb(a, 3, 2, 8);
            g.fill(0, y, w, y + barH, color);
        }

        // On about one frame in twelve, a pale vertical stripe 8 to 19 pixels wide is also drawn.
        if (RANDOM.nextInt(12) == 0) {
            int x = RANDOM.nextInt(Math.max(1, w - 20));
            int a = (int) (30.0F * fade);
            g.fill(x, 0, x + 8 + RANDOM.nextInt(12), h, argb(a, 160, 160, 180));
        }
    }

    /**
     * No clamping happens here, so callers must pass an alpha in 0..255; the values computed above
     * stay in that range.
     */
    private static int argb(int a, int r, int gr, int b) {
        return (a << 24) | (r << 16) | (gr << 8) | b;
    }
}
