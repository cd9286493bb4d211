// Stand-in for Minecraft's LanguageManager (no registry serves Minecraft): the selected language code, "en_us" unless the host changes it.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        selected = code;
    }
}
