/*
 * Client-side blood moon tint held in static state. setActive sets the flag, tick eases strength
 * toward 0 or 1 and counts ticks, and render draws a red wash plus pulsing edge bands scaled by
 * strength. While active, tick also stops music every 20 ticks.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.ModConfig;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public final class BloodMoonOverlay {
    private static boolean active;
    private static int ticks;
    private static float strength;

    private BloodMoonOverlay() {
    }

    public static void setActive(boolean value) {
        // Ticks restart only on the change from inactive to active, so the pulse phase starts
        // fresh each blood moon.
        if (value && !active) {
            ticks = 0;
        }
        active = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void reset() {
        active = false;
        ticks = 0;
        strength = 0.0F;
    }

    public static void tick() {
        float goal = active ? 1.0F : 0.0F;
        // Moves at most 0.025 per tick, so fading fully in or out takes 40 ticks.
        strength += Mth.clamp(goal - strength, -0.025F, 0.025F);
        if (active) {
            ticks++;
            Minecraft mc = Minecraft.getInstance();
            if (ticks % 20 == 0 && mc.level != null) {
                mc.getSoundManager().stop(null, SoundSource.MUSIC);
            }
        }
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        // Skips drawing once the fade-out is practically invisible.
        if (strength <= 0.002F) {
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();

        g.fill(0, 0, w, h, argb((int) (46.0F * strength), 150, 12, 14));

        // With photosensitivity enabled the pulse stays at 0.72 instead of swinging between 0.44
        // and 1.0.
        float pulse = ModConfig.get().photosensitivityEnabled()
                ? 0.72F
                : 0.72F + 0.28F * Mth.sin(ticks * 0.045F);
        // Band depth in pixels. For example, a 480×270 GUI at full strength and pulse gives 270 ×
        // 0.22 = 59.
        int depth = (int) (Math.min(w, h) * 0.22F * pulse * strength);
        for (int i = 0; i < depth; i += 2) {
            int a = (int) (120.0F * strength * (1.0F - (float) i / Math.max(1, depth)));
            int color = argb(a, 92, 4, 8);
            g.fill(0, i, w, i + 2, color);
            g.fill(0, h - i - 2, w, h - i, color);
            g.fill(i, 0, i + 2, h, color);
            g.fill(w - i - 2, 0, w - i, h, color);
        }
    }

    private static int argb(int alpha, int red, int green, int blue) {
        // Only alpha is clamped. The colour arguments passed in this class are already within 0 to
        // 255.
        return Mth.clamp(alpha, 0, 255) << 24 | red << 16 | green << 8 | blue;
    }
}
