/*
 * Sends a player a chat hint for their next step, based on the progress stored in the shared
 * ArazTracker, and can also list a fixed altar recipe. yardim checks the stages from the latest
 * backwards and returns at the first match, so only one hint body follows the heading. baslik
 * styles the heading and satir styles each body line.
 */
package com.obbevio.araz;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Oyuncuya yardım ve sunak tarifi metinlerini gönderir.
 */
public final class ArazYardim {

    private ArazYardim() {}

    /** Oyuncunun ilerlemesine göre bir sonraki adımı anlatır. */
    public static void yardim(class_3218 level, class_3222 player) {
        ArazTracker t = ArazTracker.get(level.method_8503());
        UUID id = player.method_5667();
        baslik(player, "araz.yardim.baslik");

        // Order matters here. A slain player gets the death hint even if other flags are set. A
        // player holding SON_SATIR is told so before any reading counts are checked.
        if (t.isSlain(id)) {
            satir(player, "araz.yardim.olu");
            satir(player, "araz.yardim.sunak_ipucu");
            return;
        }
        if (!t.isIntroDone(id)) {
            satir(player, "araz.yardim.tanisma");
            return;
        }

        class_1661 envanter = player.method_31548();
        if (envanter.method_7379(new class_1799(Araz.SON_SATIR))) {
            satir(player, "araz.yardim.son");
            return;
        }
        int okunan = t.okunanKayitlar(id).size();
        if (t.hikayeTamam(id)) {
            // Once the whole story is read, the hint depends on whether ARAZ_OZU is already in the
            // inventory: holding it sends "dov", otherwise "oz".
            satir(player, envanter.method_7379(new class_1799(Araz.ARAZ_OZU))
                ? "araz.yardim.dov" : "araz.yardim.oz");
            satir(player, "araz.yardim.sunak_ipucu");
            return;
        }
        // Three or more read fragments unlock the remnant hint. Until the remnant is visited, the
        // message carries its x, y and z from PortalKalintisi.konum plus the read count.
        // Afterwards it carries only the count.
        if (okunan >= 3) {
            if (!t.kalintiyaVardi(id)) {
                class_2338 m = PortalKalintisi.konum(level);
                player.method_43496(class_2561.method_43469(
                        "araz.yardim.kalinti", m.method_10263(), m.method_10264(), m.method_10260(), okunan)
                    .method_27692(class_124.field_1080));
            } else {
                player.method_43496(class_2561.method_43469("araz.yardim.kalinti_sandik", okunan)
                    .method_27692(class_124.field_1080));
            }
            return;
        }
        // With fewer than three fragments read, the player is pointed to the camp. The camp's
        // coordinates are shown until it has been visited, then only the number read so far.
        if (!t.kampaVardi(id)) {
            class_2338 k = Kamp.konum(level);
            player.method_43496(class_2561.method_43469(
                    "araz.yardim.kamp", k.method_10263(), k.method_10264(), k.method_10260())
                .method_27692(class_124.field_1080));
        } else {
            player.method_43496(class_2561.method_43469("araz.yardim.kamp_oku", okunan)
                .method_27692(class_124.field_1080));
        }
    }

    /**
     * Sunak tarifini satır satır gönderir.
     */
    public static void sunak(class_3222 player) {
        baslik(player, "araz.sunak.tarif.baslik");
        // Sends six lines in this fixed order, from "araz.sunak.tarif.1" to
        // "araz.sunak.tarif.sessizlik".
        for (String k : new String[]{"1", "2", "3", "davet", "dov", "sessizlik"}) {
            satir(player, "araz.sunak.tarif." + k);
        }
    }

    private static void baslik(class_3222 player, String anahtar) {
        player.method_43496(class_2561.method_43471(anahtar)
            .method_27695(class_124.field_1062, class_124.field_1067));
    }

    private static void satir(class_3222 player, String anahtar) {
        player.method_43496(class_2561.method_43471(anahtar).method_27692(class_124.field_1080));
    }
}
