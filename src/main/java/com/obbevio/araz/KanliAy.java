/*
 * Keeps a per-player blood moon in memory, driven by tickPlayer being called for each player every
 * tick. At night, a player not yet active gets one roll per night; a hit calls basla, which marks
 * them active and notifies the client. Each later night tick calls surdur for ambient particles
 * and sounds. When night ends, removing the player from AKTIF triggers bitir. unut drops the
 * player from AKTIF without calling bitir, so no end payload or message is sent.
 */
package com.obbevio.araz;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Musallat yeteneği olan oyuncular için kanlı ay: her gece bir kez ~%22 şansla başlar.
 *
 * <p>Sabah otomatik söner; dev modda şans hep tutar.</p>
 */
public final class KanliAy {
    private KanliAy() {}

    private static final float GECE_SANSI = 0.22f;
    private static final int GECE_ESIGI = 4;

    /**
     * Players with a running blood moon; static, so it is shared by every level this class is
     * ticked for.
     */
    private static final Set<UUID> AKTIF = new HashSet<>();
    /** Zarı atılmış gece/oyuncu anahtarları — zar gecede bir kez atılır. */
    private static final Set<Long> ZARI_ATILAN_GECELER = new HashSet<>();

    public static boolean aktif(UUID player) {
        return AKTIF.contains(player);
    }

    public static boolean aktifMi(class_3222 player) {
        return AKTIF.contains(player.method_5667());
    }

    /** Gece başladıysa zar at, bittiyse söndür. */
    public static void tickPlayer(class_3218 level, class_3222 player) {
        // A value of at least 4 from method_8594 counts as night; anything lower ends an active
        // blood moon.
        boolean gece = level.method_8594() >= GECE_ESIGI;
        UUID id = player.method_5667();
        if (!gece) {
            if (AKTIF.remove(id)) bitir(player);
            return;
        }
        if (AKTIF.contains(id)) {
            surdur(level, player);
            return;
        }
        // Gecede bir kez zar at.
        long geceNo = level.method_8532() / 24000L;
        // Night number is the time divided by one 24000-tick day, e.g. time 50000 gives night 2
        // and key 62 plus the UUID hash.
        long anahtar = geceNo * 31L + id.hashCode();
        if (ZARI_ATILAN_GECELER.contains(anahtar)) return;
        // The key is stored before the eligibility and chance checks, so a failed or ineligible
        // roll is not retried that night.
        ZARI_ATILAN_GECELER.add(anahtar);
        // Clearing above 512 keys bounds memory but forgets earlier rolls.
        if (ZARI_ATILAN_GECELER.size() > 512) ZARI_ATILAN_GECELER.clear();

        ArazTracker t = ArazTracker.get(level.method_8503());
        if (t.isSlain(id) || !t.yetenek(id, Evolution.POSSESSION)) return;
        // With chance 1.0, a float that is always below 1 always passes the check on the next
        // line.
        float sans = DevMode.on ? 1.0f : GECE_SANSI;
        if (level.method_8409().method_43057() >= sans) return;
        basla(level, player);
    }

    private static void basla(class_3218 level, class_3222 player) {
        AKTIF.add(player.method_5667());
        KanliAyPayload.gonder(player, true);
        player.method_43496(class_2561.method_43471("araz.kanli_ay.basladi")
                .method_27695(new class_124[]{class_124.field_1079, class_124.field_1067}));
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                Araz.BAKIS_SESI, class_3419.field_15251, 1.4f, 0.45f);
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                Araz.GLITCH_SESI, class_3419.field_15251, 1.0f, 0.5f);
        HauntManager.forceEncounterNow(player, level);
    }

    private static void surdur(class_3218 level, class_3222 player) {
        // Ara sıra oyuncunun üstünde damla parçacıkları ve seyrek bir garip ses.
        if (level.method_8409().method_43057() < 0.5f) {
            level.method_14199(class_2398.field_28077,
                    player.method_23317() + (level.method_8409().method_43058() - 0.5) * 24,
                    player.method_23318() + 12,
                    player.method_23321() + (level.method_8409().method_43058() - 0.5) * 24,
                    2, 4.0, 1.0, 4.0, 0.0);
        }
        if (level.method_8409().method_43057() < 0.012f) {
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    Araz.GARIP_MAGARA_SESI, class_3419.field_15251, 0.7f, 0.5f);
        }
    }

    private static void bitir(class_3222 player) {
        KanliAyPayload.gonder(player, false);
        // The advancement is granted only when method_5805 holds for the player; the end payload
        // and message are sent either way.
        if (player.method_5805()) {
            Araz.grantAdvancement(player, Araz.id("kanli_ay"), "atlattin");
        }
        player.method_43496(class_2561.method_43471("araz.kanli_ay.bitti")
                .method_27695(new class_124[]{class_124.field_1063, class_124.field_1056}));
    }

    public static void unut(UUID player) {
        AKTIF.remove(player);
    }
}
