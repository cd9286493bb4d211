// Stand-in for Minecraft's AbstractWidget (no registry serves Minecraft): position, size, label, tooltip and active flag of a widget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    /**
     * Position and size are final here, while Minecraft's widgets can be moved and resized with
     * setX, setY and setWidth.
     */
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public abstract void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    protected void drawBox(GuiGraphicsExtractor g, Font font, int background, String label, boolean centered) {
        g.fill(x, y, x + width, y + height, 0xFF000000 | (active ? 0xA0A0A0 : 0x505050));
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, background);
        int tx = centered ? x + (width - font.width(label)) / 2 : x + 4;
        g.text(font, label, tx, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
