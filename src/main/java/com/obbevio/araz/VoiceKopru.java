/*
 * Routes calls to an optional voice class that is found by reflection, so callers work whether or
 * not that class is present. The first call to any public method looks up the three target methods
 * once. If the lookup fails, every method returns without acting, and kayitVar returns false.
 * Errors during a call are swallowed, except in taklitEt, which logs them.
 */
package com.obbevio.araz;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * İsteğe bağlı ses taklidi modülüne yansıma ile bağlanan köprü; modül yoksa tüm çağrılar sessizce bir şey yapmaz.
 */
public final class VoiceKopru {
    private static boolean denendi;
    private static Method kayitVar;
    private static Method taklitEt;
    private static Method unut;

    private VoiceKopru() {
    }

    private static void coz() {
        if (denendi) {
            return;
        }
        // The flag is set before the lookup, so a failed lookup is never retried.
        denendi = true;
        try {
            Class<?> c = Class.forName("com.obbevio.araz.voice.SesTaklidi");
            kayitVar = c.getMethod("kayitVar", UUID.class);
            taklitEt = c.getMethod("taklitEt", UUID.class, Object.class, double.class, double.class, double.class);
            unut = c.getMethod("unut", UUID.class);
            Araz.LOGGER.info("Ses taklidi etkin — konuştuklarınız duyulabilir.");
        } catch (ReflectiveOperationException | LinkageError e) {
            // Clearing all three keeps a partial lookup, such as kayitVar found but taklitEt
            // missing, from leaving some methods callable.
            kayitVar = null;
            taklitEt = null;
            unut = null;
        }
    }

    public static void unut(UUID oyuncu) {
        coz();
        if (unut == null) {
            return;
        }
        try {
            // The null receiver means the target is invoked as a static method.
            unut.invoke(null, oyuncu);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    public static boolean kayitVar(UUID oyuncu) {
        coz();
        if (kayitVar == null) {
            return false;
        }
        try {
            // The cast relies on the target returning a boxed Boolean.
            return (Boolean) kayitVar.invoke(null, oyuncu);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static void taklitEt(UUID kaynak, Object level, double x, double y, double z) {
        coz();
        if (taklitEt == null) {
            return;
        }
        try {
            taklitEt.invoke(null, kaynak, level, x, y, z);
        } catch (ReflectiveOperationException e) {
            Araz.LOGGER.warn("Ses taklidi çalınamadı", e);
        }
    }
}
