/*
 * On use, this item has ArazTracker pick a fragment the player has not yet read. It shows that
 * fragment's text with a glitch sound and consumes one item outside creative mode. Tracker state
 * decides what follows: with nothing left to read it points to the portal remnant, the third read
 * also points there, and the final read grants the "hikaye" advancement.
 */
package com.obbevio.araz;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Sağ tıklanınca daha önce okunmamış bir kayıt parçasını okutur.
 */
public class BozukKayitItem extends class_1792 {

    public BozukKayitItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        // Only a server-side player on a server level touches the tracker. Any other call falls
        // through to the last return with the stack untouched.
        if (player instanceof class_3222 serverPlayer && level instanceof class_3218 serverLevel) {
            ArazTracker tracker = ArazTracker.get(serverLevel.method_8503());
            // Uses the level's random source. A return of 0 means no unread fragment is left. Any
            // other value is the number of the fragment read now.
            int parca = tracker.kayitOku(serverPlayer.method_5667(), serverLevel.method_8409());

            if (parca == 0) {
                // Okunacak başka parça kalmamış.
                serverPlayer.method_43496(class_2561.method_43471("araz.kayit.tamam")
                    .method_27695(class_124.field_1063, class_124.field_1056));
                PortalKalintisi.yeriBildir(serverLevel, serverPlayer);
                // Returns before the stack is shrunk, so the item is kept when there is nothing
                // left to read.
                return class_1271.method_22431(stack);
            }

            serverPlayer.method_43496(class_2561.method_43469("araz.kayit.baslik", parca, ArazTracker.KAYIT_SAYISI)
                .method_27695(class_124.field_1062, class_124.field_1067));
            serverPlayer.method_43496(class_2561.method_43471(parcaAnahtari(parca))
                .method_27695(class_124.field_1080, class_124.field_1056));
            serverLevel.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                Araz.GLITCH_SESI, class_3419.field_15248, 0.8f, 0.9f);

            // Yaratıcı mod dışında tüketilir.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }

            // This is checked after the read, so the read that completes the story gets the
            // advancement instead of the remaining-count message.
            if (tracker.hikayeTamam(serverPlayer.method_5667())) {
                // Bütün parçalar okundu.
                serverPlayer.method_43496(class_2561.method_43471("araz.kayit.cozuldu")
                    .method_27695(class_124.field_1065, class_124.field_1067));
                Araz.grantAdvancement(serverPlayer, Araz.id("hikaye"), "hikaye");
                serverLevel.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    Araz.BAKIS_SESI, class_3419.field_15248, 1.0f, 1.2f);
            } else {
                int okunan = tracker.okunanKayitlar(serverPlayer.method_5667()).size();
                // Exact equality means the remnant location is announced once, on the third read,
                // matching the three-fragment threshold in ArazYardim. If that read completes the
                // story, this branch is skipped.
                if (okunan == 3) {
                    // Üçüncü parçada kalıntının yeri bildirilir.
                    PortalKalintisi.yeriBildir(serverLevel, serverPlayer);
                }
                // For example, after the third read kalan is KAYIT_SAYISI minus 3.
                int kalan = ArazTracker.KAYIT_SAYISI - okunan;
                serverPlayer.method_43496(class_2561.method_43469("araz.kayit.kalan", kalan)
                    .method_27692(class_124.field_1063));
            }
            return class_1271.method_29237(stack, level.method_8608());
        }
        return class_1271.method_29237(stack, level.method_8608());
    }

    /** Parça için dil anahtarı. */
    static String parcaAnahtari(int parca) {
        // Locale.ROOT keeps the number in ASCII digits whatever the default locale is, so fragment
        // 4 maps to "araz.kayit.4".
        return String.format(Locale.ROOT, "araz.kayit.%d", parca);
    }
}
