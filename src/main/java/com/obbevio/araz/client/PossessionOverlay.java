/*
 * While active, ticks counts up and drives a sine pulse that sets how deep the dark bands reach in
 * from all four edges. When setActive turns the effect off, fadeOut counts from 20 down to 0, and
 * render scales every alpha and the depth by fadeOut / 20. After that, nothing is drawn.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.ModConfig;

import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

/**
 * Pulsing dark screen edges while active, fading out after it ends.
 */
public final class PossessionOverlay {
    private PossessionOverlay() {}

    private static final Random RANDOM = new Random();

    private static boolean active;

    private static int ticks;

    private static int fadeOut;

    public static void setActive(boolean value) {
        // Only a switch from active to inactive starts the fade; turning it on again restarts the
        // pulse phase and cancels any fade.
        if (active && !value) {
            fadeOut = 20;
        }
        active = value;
        if (value) {
            ticks = 0;
            fadeOut = 0;
        }
    }

    public static void reset() {
        active = false;
        ticks = 0;
        fadeOut = 0;
    }

    public static void tick() {
        if (active) {
            ticks++;
        } else if (fadeOut > 0) {
            fadeOut--;
        }
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        float strength = active ? 1.0F : (fadeOut > 0 ? fadeOut / 20.0F : 0.0F);
        if (strength <= 0.0F) return;

        int w = g.guiWidth();
        int h = g.guiHeight();

        // Edges darken inward, with a pulsing depth.
        float pulse = 0.55F + 0.45F * Mth.sin(ticks * 0.22F);
        // pulse ranges from 0.1 to 1.0; for example, a 240-pixel short side at full pulse and
        // strength gives a depth of (int) 31.2 = 31.
        int depth = (int) (Math.min(w, h) * 0.13F * pulse * strength);
        for (int i = 0; i < depth; i += 2) {
            // Each 2-pixel band fades linearly from 150 alpha at the edge toward 0 at depth; the
            // max(1, ...) guards against division by zero.
            int a = (int) (150.0F * strength * (1.0F - i / (float) Math.max(1, depth)));
            int color = argb(a, 6, 3, 10);
            g.fill(0, i, w, i + 2, color); // top
            g.fill(0, h - i - 2, w, h - i, color); // bottom
            g.fill(i, 0, i + 2, h, color); // kenar sol
            g.fill(w - i - 2, 0, w - i, h, color); // kenar sağ
        }

        // Occasional dark bar; skipped in photosensitivity mode.
        if (!ModConfig.get().photosensitivityEnabled() && RANDOM.nextInt(6) == 0) {
            int y = RANDOM.nextInt(Math.max(1, h - 4));
            int barH = 2 + RANDOM.nextInt(5);
            g.fill(0, y, w, y + barH, argb((int) (60.0F * strength), 20, 4, 26));
        }

        // Faint red flash at the peak of the pulse.
        if (!ModConfig.get().photosensitivityEnabled() && pulse > 0.93F) {
            g.fill(0, 0, w, h, argb((int) (26.0F * strength), 40, 2, 8));
        }
    }

    private static int argb(int a, int r, int gr, int b) {
        // The clamp keeps alpha inside one byte, so it cannot spill into or turn negative the sign
        // bit.
        return (Mth.clamp(a, 0, 255) << 24) | (r << 16) | (gr << 8) | b;
    }
}
