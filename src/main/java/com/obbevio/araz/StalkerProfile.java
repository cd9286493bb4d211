package com.obbevio.araz;

import net.minecraft.util.RandomSource;

/**
 * What the Stalker has learned about its target: how threatening the player
 * is, how familiar it has become and how often the player flees.
 */
public class StalkerProfile {

    /**
     * threat, familiarity and fleeing stay within [0, 1], and escapes never goes below 0.
     */
    private float threat = 0f;
    private float familiarity = 0f;
    private float fleeing = 0f;
    private int escapes = 0;

    /** The target hurt the Stalker; threat grows with the damage. */
    public void onDamagedByTarget(float amount) {
        // Each point of damage adds 0.05 threat, so a single 20-damage hit takes threat to the
        // maximum of 1.
        threat = clamp(threat + amount * 0.05f);
    }

    /** Each finished encounter adds familiarity and lowers threat a little. */
    public void onEncounterEnd() {
        familiarity = clamp(familiarity + 0.07f);
        threat = Math.max(0f, threat - 0.05f);
    }

    /** Learns whether the target tends to move away. */
    public void tickStudy(boolean targetMovingAway) {
        // Fleeing rises by 0.005 per tick but falls by only 0.003, so mixed movement slowly builds
        // it up.
        fleeing = clamp(fleeing + (targetMovingAway ? 0.005f : -0.003f));
    }

    /**
     * Ticks until the next encounter: familiarity shortens the wait, threat
     * lengthens it.
     */
    public int nextEncounterDelay(RandomSource random) {
        // The base wait is 6000 to 13199 ticks. Full familiarity with no threat scales it by 0.7.
        // Full threat with no familiarity scales it by 1.7.
        float base = 6000f + random.nextInt(7200);
        float mult = (1f - familiarity * 0.3f) * (1f + threat * 0.7f);
        // A floor of 4800 applies before the config interval scaling, and a floor of 1200 applies
        // after it.
        int result = Math.round(ModConfig.get()
                .applyInterval(Math.max(4800f, base * mult)));
        return Math.max(1200, result);
    }

    /** The chance that it will hunt at all instead of only watching. */
    public float huntChance() {
        // The result is kept within 0.15 to 0.75. With both stats at 0 it is 0.25.
        return Math.min(0.75f, Math.max(0.15f, 0.25f + familiarity * 0.45f - threat * 0.2f));
    }

    /** Distance kept while only watching. */
    public double watchDistance() {
        // The result is kept within 14 to 34. With both stats at 0 it is 20.
        return Math.min(34d, Math.max(14d, 20d + threat * 12d - familiarity * 6d));
    }

    public double huntSpeed() {
        return 1.55d + fleeing * 0.5d + familiarity * 0.3d;
    }

    public double stalkSpeed() {
        return 0.95d + fleeing * 0.3d;
    }

    /** Number of strikes allowed in one hunt, growing with familiarity. */
    public int maxStrikes(RandomSource random) {
        // Returns 1 to 3. The second strike needs familiarity above 0.45. The third comes at
        // random with chance familiarity × 0.4.
        return 1 + (familiarity > 0.45f ? 1 : 0) + (random.nextFloat() < familiarity * 0.4f ? 1 : 0);
    }

    public void onEscape() {
        escapes++;
    }

    /** Enraged after repeated escapes by a target that keeps fleeing. */
    public boolean enraged() {
        return escapes >= 3 && fleeing > 0.5f;
    }

    /** Clears the escapes and lowers the flee tendency. */
    public void calmDown() {
        escapes = 0;
        fleeing = Math.max(0f, fleeing - 0.3f);
    }

    public float threat() {
        return threat;
    }

    public float familiarity() {
        return familiarity;
    }

    public float fleeing() {
        return fleeing;
    }

    public int escapes() {
        return escapes;
    }

    /**
     * Stored values are clamped on load, so out-of-range saved data cannot escape the normal
     * ranges.
     */
    public void load(float threat, float familiarity, float fleeing, int escapes) {
        this.threat = clamp(threat);
        this.familiarity = clamp(familiarity);
        this.fleeing = clamp(fleeing);
        this.escapes = Math.max(0, escapes);
    }

    /**
     * Threat and fleeing shrink by 20% each day. Familiarity drops by a flat 0.02.
     */
    public void dailyDecay() {
        familiarity = Math.max(0f, familiarity - 0.02f);
        threat *= 0.8f;
        fleeing *= 0.8f;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
