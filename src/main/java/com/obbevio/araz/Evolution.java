package com.obbevio.araz;

/**
 * The observation-driven evolution tree. Each evolution becomes available once
 * its trigger observation has been counted often enough.
 */
public enum Evolution {
    CLIMBING_ABILITY("tirmanma", "tirmanma", 0),
    BREAKER("kirici", "kapi", 4),
    HERD_MASTER("suru_sahibi", "hayvan", 5),
    DISGUISE("kilik", "koylu", 3),
    POSSESSION("musallat", "uyku", 3);

    private final String langKey;
    private final String observation;
    private final int required;

    Evolution(String langKey, String observation, int required) {
        this.langKey = langKey;
        this.observation = observation;
        this.required = required;
    }

    public String langKey() {
        return langKey;
    }

    public String observation() {
        return observation;
    }

    public int required() {
        return required;
    }

    /** Observations needed once the learn-speed factor is applied. */
    public int effectiveRequired() {
        // A zero requirement stays zero at any speed, so CLIMBING_ABILITY is unlocked from the
        // first observation count.
        if (required <= 0) return 0;
        // Example: required 4 at learningSpeed 200 needs 2 observations, and at 50 it needs 8. The
        // floor of 1 keeps a nonzero requirement from rounding down to zero at high speeds.
        return Math.max(1, Math.round(required * 100F / ModConfig.get().learningSpeed()));
    }

    /** Evolutions with no requirement are always unlocked; the rest need enough observations. */
    public boolean unlocked(int observationCount) {
        return observationCount >= effectiveRequired();
    }

    /**
     * Returns the first evolution whose trigger matches, or null for an unknown key.
     */
    public static Evolution fromObservation(String key) {
        for (Evolution evolution : values()) {
            if (evolution.observation.equals(key)) {
                return evolution;
            }
        }
        return null;
    }
}
