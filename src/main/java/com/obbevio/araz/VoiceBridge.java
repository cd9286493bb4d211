/*
 * Looks up a voice mimicry class by reflection on the first call to any public method and keeps
 * its seven static methods. Every later call goes through Method.invoke with a null receiver. A
 * non-null hasRecording marks a successful lookup, and without it every entry point returns false
 * or does nothing. Failures during invocation become false in queries, a logged warning in
 * playback and are ignored in forget.
 */
package com.obbevio.araz;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Reflective bridge to the optional {@code VoiceMimic} class. When it cannot
 * be found, queries return false and playback does nothing.
 */
public final class VoiceBridge {

    private VoiceBridge() {}

    /**
     * Set before the lookup, so a failed lookup is never retried.
     */
    private static boolean attempted;
    private static Method hasRecording;
    private static Method hasWords;
    private static Method awaitingReply;
    private static Method mimic;
    private static Method withOwnVoice;
    private static Method buildSentence;
    private static Method forget;

    private static void resolve() {
        if (attempted) return;
        attempted = true;
        try {
            Class<?> m = Class.forName("com.obbevio.araz.voice.VoiceMimic");
            // Shared signature of the three playback methods: the player UUID, the level passed as
            // Object, and then x, y and z.
            Class<?>[] play = new Class<?>[]{UUID.class, Object.class,
                    double.class, double.class, double.class};
            hasRecording = m.getMethod("hasRecording", UUID.class);
            hasWords = m.getMethod("hasWords", UUID.class);
            awaitingReply = m.getMethod("awaitingReply", UUID.class);
            mimic = m.getMethod("mimic", play);
            withOwnVoice = m.getMethod("withOwnVoice", play);
            buildSentence = m.getMethod("buildSentence", play);
            forget = m.getMethod("forget", UUID.class);
            // Reached only when all seven methods were found.
            Araz.LOGGER.info("Voice mimicry enabled — what you say may be heard.");
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Nulling hasRecording marks the whole bridge unavailable, even if some methods were
            // found before the failure.
            hasRecording = null;
        }
    }

    private static boolean query(Method method, UUID player) {
        resolve();
        if (hasRecording == null) return false;
        try {
            // An exception thrown inside the target method arrives wrapped in
            // InvocationTargetException, which is a ReflectiveOperationException, so it also
            // yields false.
            return (boolean) method.invoke(null, player);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static void play(Method method, UUID source, Object level,
                             double x, double y, double z) {
        resolve();
        if (hasRecording == null) return;
        try {
            // The three doubles are boxed into the varargs array that invoke expects.
            method.invoke(null, source, level, x, y, z);
        } catch (ReflectiveOperationException e) {
            Araz.LOGGER.warn("Voice mimicry could not be played", e);
        }
    }

    public static void forget(UUID player) {
        resolve();
        if (hasRecording == null) return;
        try {
            forget.invoke(null, player);
        } catch (ReflectiveOperationException ignored) {}
    }

    public static boolean hasRecording(UUID player) {
        resolve();
        // query checks the lookup result again, so both conditions must hold for true.
        return hasRecording != null && query(hasRecording, player);
    }

    public static boolean hasWords(UUID player) {
        resolve();
        return hasWords != null && query(hasWords, player);
    }

    public static boolean awaitingReply(UUID player) {
        resolve();
        return awaitingReply != null && query(awaitingReply, player);
    }

    public static void mimic(UUID source, Object level, double x, double y, double z) {
        play(mimic, source, level, x, y, z);
    }

    public static void withOwnVoice(UUID source, Object level, double x, double y, double z) {
        play(withOwnVoice, source, level, x, y, z);
    }

    public static void buildSentence(UUID source, Object level, double x, double y, double z) {
        play(buildSentence, source, level, x, y, z);
    }
}
