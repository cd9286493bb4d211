// Stand-in for Minecraft's SoundSource (no registry serves Minecraft): the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER("master"), MUSIC("music"), BLOCKS("blocks"), HOSTILE("hostile"), NEUTRAL("neutral"), PLAYERS("player"), AMBIENT("ambient");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
