// Stand-in for Minecraft's MusicManager (no registry serves Minecraft): stopping the music stops the MUSIC sounds in the SoundManager.
package net.minecraft.client.sounds;

import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private final SoundManager sounds;

    public MusicManager(SoundManager sounds) {
        this.sounds = sounds;
    }

    public void stopPlaying() {
        sounds.stop(null, SoundSource.MUSIC);
    }
}
