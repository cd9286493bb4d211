package com.obbevio.araz;

/**
 * Geliştirici modu: açıkken bütün şans eşikleri 1.0 olur.
 */
public final class DevMode {
    /** Açık mı. */
    public static boolean on = false;

    private DevMode() {}

    /** Mod açıksa 1.0, değilse verilen şans. */
    public static float chance(float normal) {
        return on ? 1.0f : normal;
    }
}
