/*
 * Tints the screen red and draws a pulsing border that fades from each edge inward. tick() eases
 * the shared strength guc toward 1 when active or 0 when inactive, so a full fade takes about 40
 * ticks, and render() scales every alpha and the border thickness by guc.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * Aktifken ekrana kan rengi bir ton verir ve kenarlardan ice dogru nabiz
 * gibi atan bir hale cizer. Acilip kapanislar yavasca interpolasyonludur.
 */
@Environment(EnvType.CLIENT)
public final class KanliAyOverlay {
    private static boolean active;
    private static int ticks;
    private static float guc;

    private KanliAyOverlay() {}

    public static void setActive(boolean value) {
        // The pulse phase restarts only on an off-to-on switch, not on repeated calls with true.
        if (value && !active) ticks = 0;
        active = value;
    }

    public static boolean isActive() {
        return active;
    }

    public static void tick() {
        float hedef = active ? 1.0F : 0.0F;
        guc += class_3532.method_15363(hedef - guc, -0.025F, 0.025F);
        if (active) {
            ticks++;
            class_310 mc = class_310.method_1551();
            if (ticks % 20 == 0 && mc.field_1687 != null) {
                // Her saniye bu kategorideki sesler durdurulur.
                mc.method_1483().method_4875(null, class_3419.field_15253);
            }
        }
    }

    public static void render(class_332 g) {
        // Skips drawing once the fade is nearly finished.
        if (guc <= 0.002F) return;
        int w = g.method_51421();
        int h = g.method_51443();

        g.method_25294(0, 0, w, h, argb((int) (46.0F * guc), 150, 12, 14));

        float nabiz = ModConfig.get().isikHassasiyetiAcik() ? 0.72F : (0.72F + 0.28F * class_3532.method_15374(ticks * 0.045F));
        // Example: on a 400x300 screen with nabiz 1 and guc 1, the border is 300 * 0.22 = 66
        // pixels thick.
        int katman = (int) (Math.min(w, h) * 0.22F * nabiz * guc);
        for (int i = 0; i < katman; i += 2) {
            // Alpha falls linearly from 120 * guc at the edge toward zero at the inner border.
            int a = (int) (120.0F * guc * (1.0F - i / (float) Math.max(1, katman)));
            int renk = argb(a, 92, 4, 8);
            g.method_25294(0, i, w, i + 2, renk);
            g.method_25294(0, h - i - 2, w, h - i, renk);
            g.method_25294(i, 0, i + 2, h, renk);
            g.method_25294(w - i - 2, 0, w - i, h, renk);
        }
    }

    private static int argb(int a, int r, int g, int b) {
        // Only alpha is clamped, so r, g and b must already fit in 0..255.
        return (class_3532.method_15340(a, 0, 255) << 24) | (r << 16) | (g << 8) | b;
    }
}
