package com.obbevio.araz;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * "Gücünün farkına var" — Araz oyuncunun güçlenmesini sessizce izler ve eşik geçildiğinde onu uyarır.
 * Ölç, kaydet, eşikte bildir. Seviye 0-AZAMI arasındadır.
 */
public final class GucFarkindaligi {
    private GucFarkindaligi() {}

    private static final String SEVIYE = "guc";
    private static final String BILDIRILEN = "guc_bildirim";
    public static final int AZAMI = 10;
    /** Bu oranı aşmayan güç seviye 0 sayılır. */
    private static final double ESIK = 1.35;
    /** Bundan büyük darbeler kayıtlı güç seviyesini yükseltebilir. */
    private static final float DARBE_ESIGI = 60.0F;

    /** Bir oyuncunun gücünü oyun içi niteliklerinden 0..AZAMI arası ölçer. */
    public static int olc(class_3222 player) {
        // The strongest of four attributes against its base decides the ratio, so one high stat is
        // enough.
        double oran = Math.max(Math.max(player.method_26825(class_5134.field_23721) / 15.0,
                player.method_26825(class_5134.field_23724) / 20.0),
                Math.max(player.method_26825(class_5134.field_23725) / 12.0,
                        player.method_6063() / 20.0));
        if (oran <= ESIK) {
            return 0;
        }
        // Example: a ratio of 2.0 gives ceil(1.0 / 0.5) = 2; a ratio just above 1.35 gives level
        // 1; the result is capped at AZAMI.
        return Math.min(AZAMI, (int) Math.ceil((oran - 1.0) / 0.5));
    }

    /**
     * Diğer efektler tarafından okunan etkin seviye: şu an ölçülen değer ile daha önce kaydedilmiş
     * (örneğin bir darbeyle ulaşılmış) seviyenin büyüğü.
     */
    public static int seviye(class_3218 level, class_3222 player) {
        if (!ModConfig.get().gucOlceklemeAcik()) {
            return 0;
        }
        // The stored level never falls when gear is removed, so the effective level stays at the
        // highest one reached.
        return Math.max(olc(player), ArazTracker.get(level.method_8503()).gozlem(player.method_5667(), SEVIYE));
    }

    /** Sunucu tick: güçlenmeyi kaydeder ve eşik geçildiğinde bir kez bildirir. */
    public static void tickPlayer(class_3218 level, class_3222 player) {
        if (!ModConfig.get().gucOlceklemeAcik()) {
            return;
        }
        ArazTracker tracker = ArazTracker.get(level.method_8503());
        UUID id = player.method_5667();
        int kayitli = tracker.gozlem(id, SEVIYE);
        int olculen = olc(player);
        // The stored level only ever goes up; a lower measurement leaves it unchanged.
        if (olculen > kayitli) {
            tracker.ozelSayacYaz(id, SEVIYE, olculen);
            kayitli = olculen;
        }
        int bildirilen = tracker.gozlem(id, BILDIRILEN);
        // Before the intro, growth is recorded but not announced; it is announced once the intro
        // is done.
        if (kayitli > bildirilen && tracker.isIntroDone(id)) {
            tracker.ozelSayacYaz(id, BILDIRILEN, kayitli); // Bir aralığa tekrar geldiğinde iki kez konuşma.
            // The first announcement uses the two-line awareness message, and later increases use
            // the shorter one.
            if (bildirilen == 0) {
                player.method_43496(class_2561.method_43471("araz.guc.fark")
                        .method_27695(class_124.field_1079, class_124.field_1067));
                player.method_43496(class_2561.method_43471("araz.guc.fark2")
                        .method_27695(class_124.field_1079, class_124.field_1056));
            } else {
                player.method_43496(class_2561.method_43471("araz.guc.artis")
                        .method_27695(class_124.field_1079, class_124.field_1056));
            }
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    Araz.GLITCH_SESI, class_3419.field_15251, 1.0F, 0.5F);
            HauntManager.playLater(player, Araz.MIRILTI_SESI, 30);
            return;
        }
    }

    /** Büyük bir darbe kayıtlı güç seviyesini yükseltir. */
    public static void darbe(class_3218 level, class_3222 player, float miktar) {
        if (!ModConfig.get().gucOlceklemeAcik() || miktar <= DARBE_ESIGI) {
            return;
        }
        ArazTracker tracker = ArazTracker.get(level.method_8503());
        // Only hits above 60 reach here, so this gives at least 2: a hit of 100 gives ceil(2.5) =
        // 3.
        int seviye = Math.min(AZAMI, (int) Math.ceil(miktar / 40.0F));
        if (seviye > tracker.gozlem(player.method_5667(), SEVIYE)) {
            tracker.ozelSayacYaz(player.method_5667(), SEVIYE, seviye);
        }
    }
}
