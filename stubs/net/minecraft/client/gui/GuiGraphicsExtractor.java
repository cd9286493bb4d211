// Stand-in for Minecraft's GuiGraphicsExtractor (no registry serves Minecraft): records each fill, blit and text, and paints it flat into an in-memory image of the window.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    public final BufferedImage image;
    public final List<String> draws = new ArrayList<>();
    private final Graphics2D canvas;
    private final int guiWidth;
    private final int guiHeight;
    private final int scale;

    public GuiGraphicsExtractor(BufferedImage image, int scale) {
        this.image = image;
        this.scale = scale;
        this.guiWidth = image.getWidth() / scale;
        this.guiHeight = image.getHeight() / scale;
        this.canvas = image.createGraphics();
        canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9 * scale));
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2), top = Math.min(y1, y2), right = Math.max(x1, x2), bottom = Math.max(y1, y2);
        draws.add(String.format("fill %d %d %d %d #%08X", left, top, right, bottom, color));
        paint(left, top, right - left, bottom - top, color);
    }

    /**
     * Only a flat rectangle in the tint colour is painted, and the pipeline, UVs and texture sizes
     * are ignored, while Minecraft samples the texture.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        draws.add(String.format("blit %s %d %d %d %d #%08X", texture, x, y, width, height, color));
        paint(x, y, width, height, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        draws.add(String.format("text %d %d #%08X %s", x, y, color, text));
        if ((color >>> 24) == 0) return;
        canvas.setColor(new Color(color, true));
        try {
            // Text is drawn in a monospaced AWT font, not Minecraft's glyphs, and without a font
            // engine each non-space character becomes a solid block.
            canvas.drawString(text, x * scale, (y + 7) * scale);
        } catch (Throwable noFontEngine) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != ' ') paint(x + i * Font.CHAR_WIDTH, y, Font.CHAR_WIDTH - 1, 7, color);
            }
        }
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, color);
    }

    private void paint(int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0 || (color >>> 24) == 0) return;
        canvas.setColor(new Color(color, true));
        canvas.fillRect(x * scale, y * scale, width * scale, height * scale);
    }
}
