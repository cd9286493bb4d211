package com.obbevio.araz;

/**
 * Feature switches.
 */
public final class Features {
    private Features() {}

    /** Switch for the house-learning behaviour. */
    public static final boolean HOUSE_LEARNING = true;
}
