/*
 * A voice line payload is turned into a sound. The line is looked up by index, and the selected
 * language is cut to its part before the first underscore, with English used when that language is
 * not in the voiced set. The id replik.<lang>.<name> is then played as a hostile sound at the
 * payload's coordinates.
 */
package com.obbevio.araz.client;

import com.obbevio.araz.Araz;
import com.obbevio.araz.VoiceLine;
import com.obbevio.araz.VoiceLinePayload;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Plays a voice line at the payload's position, in the player's language when it is voiced,
 * otherwise in English.
 */
public final class VoiceLinePlayer {
    private VoiceLinePlayer() {}

    private static final Set<String> VOICED_LANGUAGES =
            Set.of("tr", "en", "de", "es", "fr", "it", "ja", "ko", "pl", "pt", "ru", "zh");

    private static final String DEFAULT_LANGUAGE = "en";

    public static void play(VoiceLinePayload request) {
        VoiceLine voiceLine = VoiceLine.byIndex(request.voiceLine());
        Minecraft mc = Minecraft.getInstance();
        // An index that VoiceLine.byIndex cannot resolve, or the lack of a player, plays nothing.
        if (voiceLine == null || mc.player == null) return;

        String language = mc.getLanguageManager().getSelected();
        int underscore = language.indexOf('_');
        // For example, "de_de" becomes "de"; a code with no underscore, or one starting with it,
        // is used whole.
        String shortLang = underscore > 0 ? language.substring(0, underscore) : language;
        if (!VOICED_LANGUAGES.contains(shortLang)) shortLang = DEFAULT_LANGUAGE;

        SoundEvent sound = SoundEvent.createVariableRangeEvent(
                Araz.id("replik." + shortLang + "." + voiceLine.soundName()));
        // Volume and pitch are fixed at 1, and the sound is positioned, so it is heard from the
        // payload's point rather than at the listener.
        mc.getSoundManager()
                .play(new SimpleSoundInstance(
                        sound,
                        SoundSource.HOSTILE,
                        1.0F,
                        1.0F,
                        RandomSource.create(),
                        request.x(),
                        request.y(),
                        request.z()));
    }
}
