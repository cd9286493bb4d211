package com.obbevio.araz.voice;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Voice mimicry engine.
 *
 * <p>Records each player's microphone packets and can play them back near a
 * position in three ways:</p>
 * <ul>
 *   <li>{@link #mimic} — replays the raw Opus packets verbatim: the player's
 *       actual voice, played back.</li>
 *   <li>{@link #buildSentence} — stitches a shuffled handful of the player's own
 *       recorded <i>words</i> into a new sentence in their own voice.</li>
 *   <li>{@link #withOwnVoice} — plays the player's most recent words back in the
 *       order they spoke them.</li>
 * </ul>
 *
 * <p><b>The word model.</b> While the player talks, their speech is segmented on
 * the gaps between words: runs of voiced frames become a single word, followed
 * by a little of the quiet after it so the end does not clip. An energy gate
 * tells a word from background noise.</p>
 */
@ForgeVoicechatPlugin
public class VoiceMimic implements VoicechatPlugin {

    private static final int MAX_PACKETS = 150; // ~3 seconds kept for mimic
    private static final int MIN_PACKETS = 25;

    /** Opus frame size: 20 ms at 48 kHz mono. */
    private static final int FRAME_SIZE = 960;
    private static final int SAMPLE_RATE = 48_000;
    /** Above this RMS a frame counts as voice rather than room noise. */
    private static final double SPEECH_THRESHOLD = 520.0;
    /** This many quiet frames ends a word (140 ms). */
    private static final int WORD_END_FRAMES = 7;
    /** Words with fewer voiced frames than this are dropped: coughs, clicks, mic-bump thuds. */
    private static final int MIN_WORD_FRAMES = 8;
    /** Hard cap on one word (1.2 s) so a hot microphone cannot grow buffers forever. */
    private static final int MAX_WORD_FRAMES = 60;
    private static final int MAX_WORDS = 32;

    /** Most recent raw packets per player — the material for {@link #mimic}. */
    private static final Map<UUID, List<byte[]>> RAW = new ConcurrentHashMap<>();
    private static final Map<UUID, Speaker> SPEAKERS = new ConcurrentHashMap<>();

    private static volatile VoicechatServerApi serverApi;

    private static final class Speaker {
        OpusDecoder decoder;
        /** Frames of the word currently being spoken. */
        final List<short[]> current = new ArrayList<>();
        int silentFrames;
        /** Finished words, oldest first, capped at {@link #MAX_WORDS}. */
        final Deque<short[]> words = new ArrayDeque<>();
        /** When this player last spoke. */
        volatile long lastSpeech;
        /** True from the end of a spoken sentence until {@link #awaitingReply} consumes it. */
        volatile boolean awaitingReply;
    }

    @Override
    public String getPluginId() {
        return "araz";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
    }

    private void onMicrophone(MicrophonePacketEvent event) {
        if (event.getSenderConnection() == null) {
            return;
        }
        VoicechatServerApi api = event.getVoicechat();
        // The API is only captured from a microphone event, so isReady stays false until someone
        // has spoken.
        serverApi = api;

        UUID id = event.getSenderConnection().getPlayer().getUuid();
        byte[] data = event.getPacket().getOpusEncodedData();
        if (data == null || data.length == 0) {
            return;
        }

        // The raw buffer is shared with mimic's snapshot and is guarded by its own lock. Dropping
        // from the front keeps the newest 150 packets, about 3 s at 20 ms each.
        List<byte[]> buffer = RAW.computeIfAbsent(id, key -> new ArrayList<>());
        synchronized (buffer) {
            buffer.add(data);
            while (buffer.size() > MAX_PACKETS) {
                buffer.remove(0);
            }
        }

        Speaker speaker = SPEAKERS.computeIfAbsent(id, key -> new Speaker());
        synchronized (speaker) {
            // A speaker that forget has already removed is left alone, so no decoder is made on it
            // that nothing would close.
            if (SPEAKERS.get(id) != speaker) {
                return;
            }
            // Each player gets a decoder of their own, since Opus decoding carries state from one
            // packet to the next.
            if (speaker.decoder == null) {
                speaker.decoder = api.createDecoder();
            }

            short[] pcm = speaker.decoder.decode(data);
            if (pcm == null || pcm.length == 0) {
                return;
            }

            // Quiet frames that arrive while no word is open are not stored as words; they only
            // reach the raw buffer.
            if (rms(pcm) >= SPEECH_THRESHOLD) {
                speaker.current.add(pcm);
                speaker.silentFrames = 0;
                speaker.lastSpeech = System.currentTimeMillis();
                if (speaker.current.size() >= MAX_WORD_FRAMES) {
                    finishWord(speaker);
                }
            } else if (!speaker.current.isEmpty()) {
                // Keep a short tail of the quiet so the word does not end mid-breath,
                // but stop counting it as speech.
                speaker.current.add(pcm);
                speaker.silentFrames++;
                // Only a pause ends a sentence; a word cut at the length cap does not set
                // awaitingReply.
                if (speaker.silentFrames >= WORD_END_FRAMES) {
                    finishWord(speaker);
                    // The gap after a spoken sentence is where a reply may follow.
                    speaker.awaitingReply = true;
                }
            }
        }
    }

    /** Cuts the finished word out of the running buffer and files it away. */
    private static void finishWord(Speaker speaker) {
        // Quiet frames inside a word are counted as speech, because a voiced frame resets
        // silentFrames; only the trailing quiet run is subtracted. Example: 10 voiced frames then
        // 7 quiet gives speechFrames 10 and keep 12, so 12 × 960 = 11520 samples (240 ms).
        int speechFrames = speaker.current.size() - speaker.silentFrames;
        // Keep up to two of the trailing quiet frames after the speech.
        int keep = Math.min(speaker.current.size(), speechFrames + 2);

        // A word cut at MAX_WORD_FRAMES has silentFrames 0, so keep is capped by the buffer size
        // at 60 frames.
        if (speechFrames >= MIN_WORD_FRAMES) {
            short[] word = new short[keep * FRAME_SIZE];
            for (int i = 0; i < keep; i++) {
                short[] frame = speaker.current.get(i);
                // A decoded frame shorter than FRAME_SIZE leaves the rest of its slot zeroed; a
                // longer one is truncated. Every word is therefore a whole number of frames.
                System.arraycopy(frame, 0, word, i * FRAME_SIZE, Math.min(FRAME_SIZE, frame.length));
            }
            speaker.words.addLast(word);
            while (speaker.words.size() > MAX_WORDS) {
                speaker.words.removeFirst();
            }
        }

        speaker.current.clear();
        speaker.silentFrames = 0;
    }

    /** Root-mean-square amplitude of a frame — a cheap, robust loudness gate. */
    private static double rms(short[] pcm) {
        double total = 0;
        for (short sample : pcm) {
            // The product is taken in double, so the running total cannot overflow.
            total += (double) sample * sample;
        }
        // An empty frame would give NaN here; onMicrophone rejects empty frames before calling
        // this.
        return Math.sqrt(total / pcm.length);
    }

    public static boolean hasRecording(UUID player) {
        List<byte[]> recording = RAW.get(player);
        return recording != null && recording.size() >= MIN_PACKETS;
    }

    public static boolean hasWords(UUID player) {
        Speaker speaker = SPEAKERS.get(player);
        // Two words is the same minimum that takeWords requires.
        return speaker != null && speaker.words.size() >= 2;
    }

    /**
     * Whether a reply to {@code player} is due.
     *
     * <p>True at most once per finished sentence: after the player has been
     * quiet for at least 600 ms but no more than 4 s, and only if at least two
     * words have been recorded.</p>
     */
    public static boolean awaitingReply(UUID player) {
        Speaker speaker = SPEAKERS.get(player);
        if (speaker == null || !speaker.awaitingReply) {
            return false;
        }
        // A poll inside the 600 ms window returns false but leaves the flag set, so a later poll
        // can still answer. Past that point the flag is cleared whatever the result.
        long silence = System.currentTimeMillis() - speaker.lastSpeech;
        if (silence < 600) {
            return false; // Sentence still finishing — wait for the pause.
        }
        speaker.awaitingReply = false; // One chance to answer per sentence.
        // Quiet for too long — let it lie.
        return silence <= 4_000 && speaker.words.size() >= 2;
    }

    public static boolean isReady() {
        return serverApi != null;
    }

    /** Replays a <b>snapshot</b> of the player's recent voice. */
    public static void mimic(UUID source, Object level, double x, double y, double z) {
        VoicechatServerApi api = serverApi;
        List<byte[]> buffer = RAW.get(source);
        // Needs at least 25 packets, about 0.5 s of voice.
        if (api == null || buffer == null || buffer.size() < MIN_PACKETS) {
            return;
        }

        byte[][] copy;
        synchronized (buffer) {
            // The copy is taken under the lock so that playback never sees packets added while it
            // is sending.
            copy = buffer.toArray(new byte[0][]);
        }
        LocationalAudioChannel channel = openChannel(api, level, x, y, z);
        if (channel == null) {
            return;
        }

        // Sending one packet every 20 ms paces playback in real time. Each call starts its own
        // thread.
        new Thread(() -> {
            try {
                for (byte[] packet : copy) {
                    channel.send(packet);
                    Thread.sleep(20);
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }, "araz-ses-taklidi").start();
    }

    /** Plays the player's most recent words back in the order they spoke them. */
    public static void withOwnVoice(UUID source, Object level, double x, double y, double z) {
        List<short[]> chosen = takeWords(source, false);
        if (chosen != null) {
            play(level, x, y, z, chosen, new Random());
        }
    }

    /**
     * Invents a sentence out of the player's own words — shuffled into an order
     * they never spoke them in, so it is new but stays their voice.
     */
    public static void buildSentence(UUID source, Object level, double x, double y, double z) {
        List<short[]> chosen = takeWords(source, true);
        if (chosen != null) {
            play(level, x, y, z, chosen, new Random());
        }
    }

    /** Picks the words for a sentence: the newest few, or a shuffled handful. */
    private static List<short[]> takeWords(UUID source, boolean shuffle) {
        Speaker speaker = SPEAKERS.get(source);
        if (speaker == null) {
            return null;
        }

        List<short[]> all;
        synchronized (speaker) {
            if (speaker.words.size() < 2) {
                return null;
            }
            all = new ArrayList<>(speaker.words);
        }

        Random random = new Random();
        if (shuffle) {
            Collections.shuffle(all, random);
            // nextInt(3) yields 0–2, so the sentence has 2 to 4 words, or fewer if fewer are
            // stored.
            return new ArrayList<>(all.subList(0, Math.min(all.size(), 2 + random.nextInt(3))));
        }

        // Without shuffling, use the most recent words — what they just said.
        int count = Math.min(all.size(), 2 + random.nextInt(3));
        // The deque is oldest first, so the tail holds the words spoken most recently.
        return new ArrayList<>(all.subList(all.size() - count, all.size()));
    }

    private static void play(Object level, double x, double y, double z, List<short[]> words, Random random) {
        VoicechatServerApi api = serverApi;
        if (api == null) {
            return;
        }
        LocationalAudioChannel channel = openChannel(api, level, x, y, z);
        if (channel == null) {
            return;
        }

        new Thread(() -> {
            short[] sound = concatenate(words, random);
            OpusEncoder encoder = api.createEncoder();
            try {
                for (int i = 0; i < sound.length; i += FRAME_SIZE) {
                    short[] frame = new short[FRAME_SIZE];
                    // The last frame is padded with zeros to a full FRAME_SIZE before it is
                    // encoded.
                    System.arraycopy(sound, i, frame, 0, Math.min(FRAME_SIZE, sound.length - i));
                    channel.send(encoder.encode(frame));
                    Thread.sleep(20);
                }
                channel.flush();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            } finally {
                // Each playback creates an encoder and always closes it, even when interrupted.
                encoder.close();
            }
        }, "araz-ses-cumle").start();
    }

    private static LocationalAudioChannel openChannel(
        VoicechatServerApi api,
        Object level,
        double x,
        double y,
        double z
    ) {
        ServerLevel vcLevel = api.fromServerLevel(level);
        if (vcLevel == null) {
            return null;
        }
        Position location = api.createPosition(x, y, z);
        // A random channel id makes every playback its own sound source. Its audible range is 24
        // blocks.
        LocationalAudioChannel channel = api.createLocationalAudioChannel(UUID.randomUUID(), vcLevel, location);
        if (channel != null) {
            channel.setCategory("araz");
            channel.setDistance(24f);
        }
        return channel;
    }

    /** Joins words back into one stream, with breathing gaps between them. */
    private static short[] concatenate(List<short[]> words, Random random) {
        List<short[]> parts = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < words.size(); i++) {
            // The word is cloned so the fade does not alter the stored copy, which can be chosen
            // again.
            short[] word = words.get(i).clone();
            applyFade(word);
            parts.add(word);
            total += word.length;

            if (i < words.size() - 1) {
                // 120–300 ms of silence between words, so it never runs together.
                short[] pause = new short[SAMPLE_RATE * (120 + random.nextInt(180)) / 1000];
                parts.add(pause);
                total += pause.length;
            }
        }

        short[] output = new short[total];
        int offset = 0;
        for (short[] part : parts) {
            System.arraycopy(part, 0, output, offset, part.length);
            offset += part.length;
        }
        return output;
    }

    /** ~5 ms fade at both ends so the cut points do not click. */
    private static void applyFade(short[] s) {
        // 240 samples is 5 ms at 48 kHz. Halving the length keeps the two fades from overlapping
        // on short input, and an empty array skips the loop.
        int fadeLength = Math.min(240, s.length / 2);
        for (int i = 0; i < fadeLength; i++) {
            float gain = (float) i / fadeLength;
            s[i] = (short) (s[i] * gain);
            s[s.length - 1 - i] = (short) (s[s.length - 1 - i] * gain);
        }
    }

    public static void forget(UUID player) {
        RAW.remove(player);
        Speaker speaker = SPEAKERS.remove(player);
        if (speaker != null) {
            // The decoder is closed under the speaker lock so no decode can be running on it. If
            // the player speaks again, a fresh Speaker is created.
            synchronized (speaker) {
                if (speaker.decoder != null) {
                    speaker.decoder.close();
                }
                speaker.words.clear();
            }
        }
    }
}
