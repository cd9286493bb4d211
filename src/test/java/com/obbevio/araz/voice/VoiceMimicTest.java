/*
 * Pushes synthetic speech through the voice chat host as frames of 16-bit samples and reads back
 * the frames the mod plays on the audio channels it opens. Timing matters: the bridge waits for a
 * pause of over 600 ms before a reply is due, so the tests sleep 700 ms before ticking or asking.
 * The last test reloads VoiceBridge with the voice chat classes hidden.
 */
package com.obbevio.araz.voice;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obbevio.araz.ArazTracker;
import com.obbevio.araz.ModConfig;
import com.obbevio.araz.VoiceBridge;
import de.maxhenkel.voicechat.VoicechatHost;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On NeoForge: the voice chat plugin records microphone packets, splits words, and Araz speaks with them. */
class VoiceMimicTest {
    @TempDir Path dir;

    /**
     * Polls up to 1000 times, 10 ms apart, then asserts once more, so a stuck channel fails with a
     * message instead of hanging.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean(), "playback did not finish");
    }

    /**
     * Root mean square of one frame, e.g. a frame of all ±600 gives 600. The squares are summed in
     * double, so full-scale frames cannot overflow.
     */
    static double rms(short[] frame) {
        double sum = 0;
        for (short v : frame) sum += (double) v * v;
        return Math.sqrt(sum / frame.length);
    }

    static double horizontal(VoicechatHost.Channel c, ServerPlayer p) {
        return Math.hypot(c.position.getX() - p.getX(), c.position.getZ() - p.getZ());
    }

    @Test
    void wordsSpokenComeBackAsASentenceAndAsAMimickedVoice() throws Exception {
        Example.Session s = Example.boot("neoforge", dir);
        VoicechatHost host = VoicechatHost.get();
        assertTrue(host.plugins.stream().anyMatch(p -> p instanceof VoiceMimic), "VoiceMimic registered through @ForgeVoicechatPlugin");
        s.command("monsterdev");
        // The check below finds the words' starts at frames 0, 18 and 36, so each word with its
        // quiet tail spans 18 frames.
        short[][] said = VoicechatHost.speech(3, 10, 8, 7);
        host.speak(s.player, said);
        Thread.sleep(700);
        s.tick(40);

        // After the pause Araz answers with a sentence made of the player's own words, from behind.
        assertEquals(1, host.channels.size());
        assertTrue(s.drain().stream().anyMatch(l -> l.startsWith("voice: audio channel at")));
        VoicechatHost.Channel reply = host.channels.get(0);
        await(() -> reply.flushed);
        assertEquals("araz", reply.category);
        assertEquals(24f, reply.distance);
        double back = horizontal(reply, s.player);
        assertTrue(back >= 10 && back <= 16, "10-16 blocks behind, was " + back);
        // Frames at RMS 520 or more count as voiced: 2 words of 10 frames give 20 and 4 words give
        // 40, and up to 44 is accepted.
        long loud = reply.played.stream().filter(f -> rms(f) >= 520).count();
        assertTrue(loud >= 20 && loud <= 44, "2-4 words of 10 voiced frames, loud frames " + loud);
        short[] first = reply.played.get(0);
        // Only samples 240 to 959 are compared, against the same range of each word's first frame.
        assertTrue(Arrays.stream(new int[]{0, 18, 36}).anyMatch(w ->
                Arrays.equals(first, 240, 960, said[w], 240, 960)), "the sentence starts with a spoken word's samples");

        // During a phantom sound the recorded voice itself is replayed near the player (natural encounters off: no watch or encounter takes the slot;
        // Araz's own voice off: the phantom never builds a sentence instead).
        ArazTracker.get(s.server).markIntroDone(s.player.getUUID());
        // A Gson round trip of the current ModConfig keeps every other setting and turns only
        // these two off before saving.
        JsonObject cfg = new Gson().toJsonTree(ModConfig.get()).getAsJsonObject();
        cfg.addProperty("dogalKarsilasmalar", false);
        cfg.addProperty("arazSesi", false);
        ModConfig.save(new Gson().fromJson(cfg, ModConfig.class));
        // The replay is told apart from the sentence by a first frame equal in full to the first
        // recorded one.
        Predicate<VoicechatHost.Channel> replay = c -> !c.played.isEmpty() && Arrays.equals(c.played.get(0), said[0]);
        // Runs at most 48000 ticks, in steps of 100, and stops as soon as a replay channel exists.
        for (int t = 0; t < 48000 && host.channels.stream().noneMatch(replay); t += 100) s.tick(100);
        VoicechatHost.Channel mimic = host.channels.stream().filter(replay).findFirst().orElseThrow();
        await(() -> mimic.played.size() == said.length);
        assertTrue(horizontal(mimic, s.player) <= 15.01);
        for (int i = 0; i < said.length; i++) assertArrayEquals(said[i], mimic.played.get(i));
        s.close();
    }

    @Test
    void theEnergyGateKeepsOnlyRealWordsAndAReplyIsDueOncePerSentence() throws Exception {
        Example.Session s = Example.boot("neoforge", dir);
        VoicechatHost host = VoicechatHost.get();
        ServerPlayer friend = s.server.join("Friend", false);
        UUID id = friend.getUUID();
        short[][] word = VoicechatHost.speech(1, 10, 8, 3);
        host.speak(friend, word);
        assertFalse(VoiceBridge.hasWords(id), "one word is not enough");
        assertFalse(VoiceBridge.hasRecording(id), "under 25 packets");
        // Frames 10 to 17 are the word's quiet tail, sent alone, and the next call sends a word
        // with only 7 voiced frames. Neither passes the energy gate, while 10 voiced frames do.
        host.speak(friend, Arrays.copyOfRange(word, 10, 18));
        host.speak(friend, VoicechatHost.speech(1, 7, 8, 4));
        assertFalse(VoiceBridge.hasWords(id), "room noise and a 7-frame cough are no words");
        host.speak(friend, word);
        assertTrue(VoiceBridge.hasWords(id));
        assertTrue(VoiceBridge.hasRecording(id));
        // After 700 ms the reply is due. Asking once uses it up, so the next ask answers false.
        assertFalse(VoiceBridge.awaitingReply(id), "the pause is still under 600 ms");
        Thread.sleep(700);
        assertTrue(VoiceBridge.awaitingReply(id));
        assertFalse(VoiceBridge.awaitingReply(id), "one reply per sentence");
        s.server.leave(friend);
        assertFalse(VoiceBridge.hasRecording(id), "forgotten when the player leaves");
        s.close();
    }

    @Test
    void withoutVoiceChatInstalledTheBridgeStaysQuiet() throws Exception {
        ClassLoader app = VoiceBridge.class.getClassLoader();
        // Refuses every de.maxhenkel class, as if voice chat were absent. It defines fresh copies
        // of VoiceBridge and the voice package from the same .class bytes, so their lookups come
        // through this loader.
        ClassLoader noVoiceChat = new ClassLoader(app) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("de.maxhenkel.")) throw new ClassNotFoundException(name);
                if (!name.equals(VoiceBridge.class.getName()) && !name.startsWith("com.obbevio.araz.voice.")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c != null) return c;
                    try (InputStream in = app.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] b = in.readAllBytes();
                        return defineClass(name, b, 0, b.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        Class<?> bridge = noVoiceChat.loadClass(VoiceBridge.class.getName());
        UUID id = UUID.randomUUID();
        for (String query : new String[]{"hasRecording", "hasWords", "awaitingReply"}) {
            assertEquals(false, bridge.getMethod(query, UUID.class).invoke(null, id));
        }
        // Method.invoke wraps any throw in InvocationTargetException, so these calls pass only if
        // buildSentence (given a null object and zeros) and forget both return normally.
        bridge.getMethod("buildSentence", UUID.class, Object.class, double.class, double.class, double.class).invoke(null, id, null, 0d, 0d, 0d);
        bridge.getMethod("forget", UUID.class).invoke(null, id);
    }
}
