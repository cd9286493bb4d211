/*
 * Fabric tests of client sounds, read from the sound manager's played and playing logs. The first
 * spawns Araz from an egg and moves the player to check the tension loop, the stare cue that plays
 * once, and the fade after Araz is removed. The others switch the client language. They check that
 * the whisper command picks a recording by language, falling back to English, and that a speech
 * payload is voiced only where a recording exists. close resets the language to en_us so a changed
 * selection does not outlive the test.
 */
package com.obbevio.araz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazSpeechPayload;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Fabric: tension music and the sighting cue near Araz; voice-line and speech payloads. */
class ClientSoundsTest {
    @TempDir Path dir;
    Example.Session s;

    @BeforeEach
    void boot() {
        s = Example.boot("fabric", dir);
        s.tick(2);
        s.drain();
    }

    @AfterEach
    void close() {
        s.client.getLanguageManager().setSelected("en_us");
        s.close();
    }

    private List<String> played() {
        return s.client.getSoundManager().played;
    }

    private String lastPlayed(String prefix) {
        List<String> p = played();
        // Returns the last played sound if it has the prefix; otherwise it returns a "none:"
        // string with the whole log, so a failing assertEquals shows what did play.
        return p.isEmpty() || !p.get(p.size() - 1).startsWith(prefix) ? "none: " + p : p.get(p.size() - 1);
    }

    @Test
    void tensionRisesNearArazAndTheStareCuePlaysWhenLookedAt() {
        s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.SPAWN_EGG));
        s.player.useItem(InteractionHand.MAIN_HAND);
        // Yaw 0 faces positive z, away from Araz; setting yaw 180 below turns the player toward
        // it.
        s.player.snapTo(0.5, 64, 12.5, 0, 0);
        s.tick(10);
        assertTrue(played().contains("araz:gerilim"), "tension loop starts within 36 blocks");
        assertFalse(s.client.getSoundManager().playing.isEmpty());
        assertFalse(played().contains("araz:bakis"), "no stare cue while looking away");
        s.player.setYRot(180);
        s.tick(20);
        // Exactly one play across 20 ticks of looking: the cue fires when the look starts, not on
        // every tick.
        assertEquals(1, Collections.frequency(played(), "araz:bakis"), "the cue plays once when the look starts");
        // Removes every Araz on the server. The loop must then end within 100 ticks without
        // starting again, so gerilim is played only once.
        s.server.overworld().getAllEntities().forEach(e -> { if (e.getType() == Araz.ARAZ) e.discard(); });
        s.tick(100);
        assertTrue(s.client.getSoundManager().playing.isEmpty(), "with Araz gone the loop fades and ends");
        assertEquals(1, Collections.frequency(played(), "araz:gerilim"));
    }

    @Test
    void whisperPlaysTheVoiceLineInThePlayersLanguage() {
        s.command("araz whisper");
        s.tick(1);
        assertEquals("araz:replik.en.arkana_bakma", lastPlayed("araz:replik"));
        s.client.getLanguageManager().setSelected("tr_tr");
        s.command("araz whisper");
        // Only the tr. prefix is checked for the Turkish selection.
        assertTrue(lastPlayed("araz:replik").startsWith("araz:replik.tr."), played()::toString);
        s.client.getLanguageManager().setSelected("sv_se");
        // sv_se is a language that has no recordings.
        s.command("araz whisper");
        assertTrue(lastPlayed("araz:replik").startsWith("araz:replik.en."), "an unvoiced language falls back to English");
    }

    @Test
    void speechIsVoicedOnlyForRecordedTurkishLines() {
        ArazSpeechPayload.say(s.player, "araz.sunak.soz.canli");
        List<String> got = s.drain();
        assertTrue(got.contains("payload: araz:soz ArazSpeechPayload[key=araz.sunak.soz.canli]"), got::toString);
        // Under en_us the payload still reaches the client, but nothing is played.
        assertFalse(got.stream().anyMatch(l -> l.startsWith("sound:")), "no English recording: silent");
        s.client.getLanguageManager().setSelected("tr_tr");
        ArazSpeechPayload.say(s.player, "araz.sunak.soz.canli");
        // The same key under tr_tr does play a recording.
        assertTrue(s.drain().contains("sound: araz:soz.tr.sunak_canli"));
        ArazSpeechPayload.say(s.player, "araz.totem");
        assertFalse(s.drain().stream().anyMatch(l -> l.startsWith("sound:")), "a line without a recording stays silent");
    }
}
