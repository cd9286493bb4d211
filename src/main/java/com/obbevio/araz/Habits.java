package com.obbevio.araz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * The host's habits — the facts it learns about one player.
 *
 * Written entirely in {@link ArazTracker}'s custom counters.
 */
final class Habits {
    private Habits() {}

    // ---------------------------------------------------------- bed and home
    static final String BED_X = "_h_yatak_x", BED_Y = "_h_yatak_y";
    static final String BED_Z = "_h_yatak_z", BED = "_h_yatak";

    static final String HOME = "_h_ev";
    static final String HOME_X = "_h_ev_x", HOME_Y = "_h_ev_y";
    static final String HOME_Z = "_h_ev_z";
    /** Hits a cell needs before it is read as a home. */
    static final int HOME_THRESHOLD = 30;

    static final String MINE = "_h_maden";
    static final String MINE_Y = "_h_maden_y";
    /** Upper bound on the mining observations fed into the average. */
    private static final int MINE_CAP = 300;

    static final String HOUR = "_h_saat";
    static final int HOUR_SLOTS = 8;

    static final String DAY = "_h_gun";
    // Stalking profile, stored in thousandths.
    static final String P_THREAT = "_p_tehdit";
    static final String P_FAMILIARITY = "_p_asina";
    static final String P_FLEEING = "_p_kacma";
    static final String P_ESCAPES = "_p_kacis";

    /** Per-place hit counts; the best sixteen are kept. */
    static final String PLACE = "_y:";
    static final int STORED_PLACES = 16;

    // ----------------------------------------------------------------- bed
    static void saveBed(ArazTracker t, UUID id, BlockPos pos) {
        t.writeCustomCounter(id, BED_X, pos.getX());
        t.writeCustomCounter(id, BED_Y, pos.getY());
        t.writeCustomCounter(id, BED_Z, pos.getZ());
        t.writeCustomCounter(id, BED, 1);
    }

    static BlockPos bed(ArazTracker t, UUID id) {
        // The BED flag, not the coordinates, decides whether a bed exists, so forgetBed leaves the
        // coordinates behind but unread.
        if (t.observation(id, BED) <= 0) return null;
        return new BlockPos(t.observation(id, BED_X), t.observation(id, BED_Y), t.observation(id, BED_Z));
    }

    static void forgetBed(ArazTracker t, UUID id) {
        t.writeCustomCounter(id, BED, 0);
    }

    // ---------------------------------------------------------------- home
    /** The cell of the home, once it is strong enough to count. */
    static BlockPos homeCell(ArazTracker t, UUID id) {
        // Below the threshold this returns null even though coordinates may already be written.
        if (t.observation(id, HOME) < HOME_THRESHOLD) return null;
        return new BlockPos(t.observation(id, HOME_X), t.observation(id, HOME_Y), t.observation(id, HOME_Z));
    }

    /** The bed if known, otherwise the home cell. */
    static BlockPos homeCenter(ArazTracker t, UUID id) {
        BlockPos bed = bed(t, id);
        return bed != null ? bed : homeCell(t, id);
    }

    // -------------------------------------------------------------- mining
    static void addMineSample(ArazTracker t, UUID id, long totalY, int sampleCount) {
        if (sampleCount <= 0) return;
        int oldWeight = t.observation(id, MINE);
        double oldY = t.observation(id, MINE_Y);
        // Weighted running average. Example: weight 100 at y -40 plus 10 samples totalling -200
        // gives -4200 / 110 = -38.2, stored as -38.
        double newY = (oldY * oldWeight + totalY) / (oldWeight + sampleCount);
        t.writeCustomCounter(id, MINE_Y, (int) Math.round(newY));
        // The weight is capped at 300, so new samples always keep some pull on the average.
        t.writeCustomCounter(id, MINE, Math.min(MINE_CAP, oldWeight + sampleCount));
    }

    /** The height the player mines at, if there is enough to say so. */
    static int mineY(ArazTracker t, UUID id) {
        // Integer.MIN_VALUE means unknown. It takes a weight of 30 to report a height.
        return t.observation(id, MINE) >= 30 ? t.observation(id, MINE_Y) : Integer.MIN_VALUE;
    }

    // --------------------------------------------------------------- hours
    static void addReturnHour(ArazTracker t, UUID id, long timeOfDay) {
        // A day is 24000 ticks, and the modulo folds later days into one. Example: 13500 lands in
        // slot 4.
        int slot = (int) ((timeOfDay % 24000L) / 3000L); // eight slots, three hours each
        t.writeCustomCounter(id, HOUR + slot, t.observation(id, HOUR + slot) + 1);
    }

    /** The hour slot the player most often comes back in, or -1 while unknown. */
    static int mostFrequentReturnSlot(ArazTracker t, UUID id) {
        // The comparison is strict, so a tie keeps the earlier slot.
        int best = -1, maxCount = 2; // at least 3 observations to count as habit
        for (int i = 0; i < HOUR_SLOTS; i++) {
            int n = t.observation(id, HOUR + i);
            if (n > maxCount) { maxCount = n; best = i; }
        }
        return best;
    }

    // -------------------------------------------------------------- profile
    static void loadProfile(ArazTracker t, UUID id, StalkerProfile p) {
        // The familiarity key marks a saved profile. Without it, p keeps whatever it already
        // holds.
        if (!t.hasCustom(id, P_FAMILIARITY)) return; // profile not yet started
        p.load(t.observation(id, P_THREAT) / 1000F, t.observation(id, P_FAMILIARITY) / 1000F,
                t.observation(id, P_FLEEING) / 1000F, t.observation(id, P_ESCAPES));
    }

    static void saveProfile(ArazTracker t, UUID id, StalkerProfile p) {
        // Example: threat 0.4567 is stored as 457.
        t.writeCustomCounter(id, P_THREAT, Math.round(p.threat() * 1000F));
        t.writeCustomCounter(id, P_FAMILIARITY, Math.round(p.familiarity() * 1000F));
        t.writeCustomCounter(id, P_FLEEING, Math.round(p.fleeing() * 1000F));
        t.writeCustomCounter(id, P_ESCAPES, p.escapes());
    }

    // ----------------------------------------------------- discovered places
    static Map<Long, Integer> readPlaces(ArazTracker t, UUID id) {
        Map<Long, Integer> result = new HashMap<>();
        t.withPrefix(id, PLACE).forEach((k, v) -> {
            String[] p = k.substring(PLACE.length()).split(":");
            // Malformed keys and non-positive counts are skipped.
            if (p.length != 2 || v <= 0) return;
            try {
                int cx = Integer.parseInt(p[0]), cz = Integer.parseInt(p[1]);
                // cx goes in the high 32 bits and cz in the low 32. The mask stops a negative cz
                // from filling the high half, so cx 1, cz -1 packs to 0x00000001FFFFFFFF.
                result.put(((long) cx << 32) | (cz & 0xFFFFFFFFL), v);
            } catch (NumberFormatException ignored) {}
        });
        return result;
    }

    static void writePlaces(ArazTracker t, UUID id, Map<Long, Integer> places) {
        List<Map.Entry<Long, Integer>> sorted = new ArrayList<>(places.entrySet());
        sorted.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        // Clearing first drops places that fell out of the top sixteen.
        t.removeWithPrefix(id, PLACE);
        for (int i = 0; i < Math.min(STORED_PLACES, sorted.size()); i++) {
            Map.Entry<Long, Integer> e = sorted.get(i);
            // The list is sorted descending, so the first count under 6 ends the loop; such places
            // are never stored.
            if (e.getValue() < 6) break;
            // Casting to int keeps the low 32 bits, which restores a negative cz.
            int cx = (int) (e.getKey() >> 32), cz = (int) (long) e.getKey();
            t.writeCustomCounter(id, PLACE + cx + ":" + cz, e.getValue());
        }
    }

    /** Writes the home in a single batch: cell center and strength. */
    static void writeHome(ArazTracker t, UUID id, long cell, int count, int y) {
        // The cell is in 8-block units. Shifting by 3 and adding 4 gives the middle block: cell 3
        // becomes x 28, inside blocks 24 to 31.
        t.writeCustomCounter(id, HOME_X, ((int) (cell >> 32) << 3) + 4);
        t.writeCustomCounter(id, HOME_Z, ((int) cell << 3) + 4);
        t.writeCustomCounter(id, HOME_Y, y);
        t.writeCustomCounter(id, HOME, count);
    }

    // ---------------------------------------------------------- decay
    /**
     * One day of forgetting: the home and hour counts lose a tenth, the mining
     * weight a fifth. The bed is kept.
     */
    static void dailyDecay(ArazTracker t, UUID id) {
        // Integer division truncates. A home at exactly 30 drops to 27, below HOME_THRESHOLD,
        // after one day without hits, and a count of 1 falls to 0.
        t.writeCustomCounter(id, HOME, t.observation(id, HOME) * 9 / 10);
        t.writeCustomCounter(id, MINE, t.observation(id, MINE) * 4 / 5);
        for (int i = 0; i < HOUR_SLOTS; i++) {
            // Only slots already written are touched, so decay creates no new keys.
            if (t.hasCustom(id, HOUR + i))
                t.writeCustomCounter(id, HOUR + i, t.observation(id, HOUR + i) * 9 / 10);
        }
    }
}
