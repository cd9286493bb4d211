// Stand-in for Minecraft's ChatFormatting (no registry serves Minecraft): text colours and styles (kept on the component, not rendered).
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), LIGHT_PURPLE('d'), YELLOW('e'),
    BOLD('l'), ITALIC('o');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
