package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.WardrobeBlock;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;

/**
 * Shutter overlay drawn on the HUD while the player stands inside a wardrobe whose doors are shut.
 * The overlay fades in and out smoothly each tick rather than appearing at once.
 */
public final class WardrobeOverlay {
    private static float shown; // eased 0..1, drives the overlay's opacity

    private WardrobeOverlay() {}

    /**
     * True only when the block at the player's feet is a wardrobe. Returns false while there is no
     * player or level, or before the wardrobe block is set.
     */
    static boolean inside(Minecraft mc) {
        if (mc.player == null || mc.level == null || Araz.WARDROBE == null) return false;
        BlockPos feet = mc.player.blockPosition();
        return mc.level.getBlockState(feet).is(Araz.WARDROBE);
    }

    /** Ease {@link #shown} toward 1 while inside a shut wardrobe, back to 0 otherwise. Called once per tick. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // inside(mc) is checked first, so OPEN is only read from a wardrobe state.
        boolean doorsShut = inside(mc)
                && !mc.level.getBlockState(mc.player.blockPosition()).getValue(WardrobeBlock.OPEN);
        // Each tick closes a quarter of the remaining gap, e.g. 0, 0.25, 0.4375, 0.578 toward 1,
        // and the same curve back toward 0.
        shown += ((doorsShut ? 1f : 0f) - shown) * 0.25f;
    }

    static void reset() {
        shown = 0f;
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        // Nothing to draw while the overlay is (almost) fully faded out.
        if (shown < 0.02f) return;

        int w = g.guiWidth(), h = g.guiHeight();
        // Opacity 0..255, placed in the top (alpha) byte of every ARGB colour below.
        int a = (int) (shown * 255);

        // Horizontal shutter slats with evenly spaced gaps between them.
        int slat = Math.max(2, h / 60);
        int gap = Math.max(3, slat * 2);
        // One slat every slat+gap pixels, e.g. h=240 gives slat 4, gap 8, a slat every 12 px. The
        // last slat is clipped to h.
        for (int y = 0; y < h; y += slat + gap) {
            g.fill(0, y, w, Math.min(h, y + slat), ((int) (a * 0.82f) << 24) | 0x0A0806);
        }

        // Vignette darkening toward the left and right edges.
        int edge = w / 7;
        for (int i = 0; i < 8; i++) {
            // Bands shrink from edge to edge/8 and all start at the border, so the outermost strip
            // gets 8 layers of 11% alpha and the inner part fewer.
            int ew = edge * (8 - i) / 8;
            int ea = (int) (a * 0.11f);
            g.fill(0, 0, ew, h, (ea << 24) | 0x050304);
            g.fill(w - ew, 0, w, h, (ea << 24) | 0x050304);
        }

        // Door frame: solid dark strips at both sides and a thin seam down the centre.
        int dark = (a << 24) | 0x050304;
        g.fill(0, 0, w / 24, h, dark);
        g.fill(w - w / 24, 0, w, h, dark);
        g.fill((w / 2) - 2, 0, (w / 2) + 2, h, (a << 24) | 0x020101);
    }
}
