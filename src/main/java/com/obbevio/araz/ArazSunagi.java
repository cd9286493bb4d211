/*
 * Handles right-clicks on a small block structure and turns them into one of three actions, picked
 * by what the player holds in the main hand. init registers a single UseBlockCallback listener,
 * which finds the structure's center from the clicked block and checks the full shape with
 * isAltar. It then sends the click to dovmeyiDene, to sessizlikRitueli, or to the default
 * invitation that calls HauntManager.provoke. Each path ends with particles, sounds and a
 * translated message shown through actionBar. Player progress comes from ArazTracker, and haunt
 * timing is left to HauntManager.
 */
package com.obbevio.araz;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5894;

/**
 * Araz sunağı: ortadaki blok, üstündeki blok ve dört çapraz köşe bloğundan oluşan yapı.
 * Sağ tıklanınca eldeki eşyaya göre:
 *  - Araz özü: hikâyesini tamamlamış oyuncu için Son Satır dövülür.
 *  - Sessizlik ritüeli (eldeki eşya + 3 elmas): musallat 72 000 tick ileri itilir.
 *  - Diğer durumlarda Araz davet edilir.
 */
public final class ArazSunagi {
    // Sessizlik ritüelinin istediği elmas sayısı.
    private static final int SESSIZLIK_ELMASI = 3;

    private ArazSunagi() { }

    /**
     * The listener returns field_5811 early for the client side, for the off hand, for non-server
     * players and for any click that is not on a complete altar. Only a handled altar click
     * returns field_5812.
     */
    public static void init() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Because only the main hand gets past this check, later main-hand lookups such as the
            // one in dovmeyiDene see the same stack as method_5998(hand).
            if (level.method_8608() || hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            class_2338 clicked = hit.method_17777();
            // Üstteki bloğa tıklandıysa merkez onun altıdır; değilse merkez tıklanan bloktur.
            final class_2338 center;
            if (level.method_8320(clicked).method_27852(class_2246.field_22092)) center = clicked.method_10074();
            else if (level.method_8320(clicked).method_27852(class_2246.field_10114)) center = clicked;
            else return class_1269.field_5811;
            // The cast to class_3218 is only reached after the side check above has rejected the
            // client.
            if (!isAltar((class_3218) level, center)) return class_1269.field_5811;
            class_3218 sw = (class_3218) level;

            // Araz özü: Son Satır'ı dövmeyi dene.
            if (player.method_5998(hand).method_31574(Araz.ARAZ_OZU)) {
                // dovmeyiDene always returns true, so holding Araz.ARAZ_OZU never reaches the
                // ritual or the invitation, even when the story is unfinished.
                if (dovmeyiDene(sw, sp, center)) return class_1269.field_5812;
            }

            // Sessizlik ritüeli: eldeki eşya + 3 elmas
            if (player.method_5998(hand).method_31574(class_1802.field_22016)) {
                sessizlikRitueli(sw, sp, center, hand);
                return class_1269.field_5812;
            }

            // Davet: Araz'ı kışkırt.
            boolean fresh = HauntManager.provoke(sp, sw);
            sw.method_14199(class_2398.field_23190, center.method_10263() + 0.5, center.method_10264() + 1.5,
                    center.method_10260() + 0.5, 60, 0.5, 0.9, 0.5, 0.08D);
            sw.method_14199(class_2398.field_23114, center.method_10263() + 0.5, center.method_10264() + 1.2,
                    center.method_10260() + 0.5, 25, 0.9, 0.3, 0.9, 0.02D);
            sw.method_43128(null, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5,
                    class_3417.field_38830, class_3419.field_15245, 0.8f, 0.5f);
            actionBar(sp, fresh ? "araz.sunak.davet" : "araz.sunak.zaten");
            if (fresh) Araz.grantAdvancement(sp, Araz.id("davet"), "davet");
            return class_1269.field_5812;
        });
    }

    /** Hikâyesini tamamlamış oyuncu için bir Araz özünü Son Satır'a çevirir. Her zaman true döner. */
    private static boolean dovmeyiDene(class_3218 level, class_3222 sp, class_2338 center) {
        // Completion is looked up by the player's UUID in the server-wide tracker, not per world.
        ArazTracker tr = ArazTracker.get(level.method_8503());
        if (!tr.hikayeTamam(sp.method_5667())) {
            actionBar(sp, "araz.sunak.hikaye_eksik");
            return true; // tüketilmedi
        }
        // A player who already holds a Son Satır keeps the essence and only gets a message, so at
        // most one can be forged at a time through this path.
        if (sp.method_31548().method_7379(new class_1799(Araz.SON_SATIR))) {
            actionBar(sp, "araz.sunak.zaten_dovuldu");
            return true;
        }
        // One essence is removed from the main-hand stack before the reward is added.
        sp.method_5998(class_1268.field_5808).method_7934(1);
        sp.method_31548().method_7398(new class_1799(Araz.SON_SATIR));
        level.method_14199(class_2398.field_23190, center.method_10263() + 0.5, center.method_10264() + 1.4,
                center.method_10260() + 0.5, 120, 0.6, 1.1, 0.6, 0.25D);
        level.method_14199(class_2398.field_11207, center.method_10263() + 0.5, center.method_10264() + 1.2,
                center.method_10260() + 0.5, 40, 0.4, 0.6, 0.4, 0.05D);
        level.method_43128(null, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5,
                class_3417.field_14559, class_3419.field_15245, 1.2f, 0.6f);
        level.method_43128(null, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5,
                Araz.BAKIS_SESI, class_3419.field_15245, 1.0f, 0.8f);
        sp.method_43496(class_2561.method_43471("araz.sunak.dovuldu").method_27695(class_124.field_1065, class_124.field_1067));
        Araz.grantAdvancement(sp, Araz.id("son_satir"), "dovuldu");
        return true;
    }

    /** Eldeki eşya ve 3 elmas karşılığında musallatı 72 000 tick erteler. */
    private static void sessizlikRitueli(class_3218 level, class_3222 sp, class_2338 center, class_1268 hand) {
        class_1661 inv = sp.method_31548();
        // All diamonds are counted across every inventory slot before any are removed, so a
        // shortfall changes nothing.
        int elmas = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8477)) elmas += inv.method_5438(i).method_7947();
        }
        if (elmas < SESSIZLIK_ELMASI) {
            actionBar(sp, "araz.sunak.sessizlik_eksik");
            return;
        }
        int kalan = SESSIZLIK_ELMASI;
        // Diamonds are taken slot by slot until three are gone. With stacks of 2 and 5, the first
        // loses 2 (kalan 3→1) and the second loses 1 (kalan 1→0), which ends the loop.
        for (int i = 0; i < inv.method_5439() && kalan > 0; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_8477)) {
                int al = Math.min(kalan, s.method_7947());
                s.method_7934(al);
                kalan -= al;
            }
        }
        // The held ritual item is consumed only after the diamond cost has been fully paid.
        sp.method_5998(hand).method_7934(1);

        // Musallatı 72 000 tick ileri it.
        HauntManager.pushBackHaunt(sp, 72_000);

        // The effects and the message play only after a successful ritual. The early return above
        // skips them.
        level.method_14199(class_2398.field_23114, center.method_10263() + 0.5, center.method_10264() + 1.4,
                center.method_10260() + 0.5, 50, 0.6, 0.8, 0.6, 0.03D);
        level.method_14199(class_2398.field_11207, center.method_10263() + 0.5, center.method_10264() + 1.2,
                center.method_10260() + 0.5, 30, 0.5, 0.5, 0.5, 0.04D);
        level.method_43128(null, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5,
                class_3417.field_43154, class_3419.field_15245, 1.0f, 0.5f);
        level.method_43128(null, center.method_10263() + 0.5, center.method_10264() + 1.0, center.method_10260() + 0.5,
                Araz.KAYBOLMA_SESI, class_3419.field_15245, 0.9f, 0.7f);
        actionBar(sp, "araz.sunak.sessizlik");
    }

    /**
     * Sunak yapısı: merkez blok, üstünde ikinci blok ve aynı seviyede dört
     * çapraz köşede birer blok.
     */
    private static boolean isAltar(class_3218 level, class_2338 center) {
        // The center block is checked first, then the block directly above it, then the four
        // diagonal corners at offsets (±1, 0, ±1) on the same height. The four edge-adjacent
        // neighbours are not checked, so they may hold anything.
        if (!level.method_8320(center).method_27852(class_2246.field_10114))    return false;
        if (!level.method_8320(center.method_10084()).method_27852(class_2246.field_22092)) return false;
        return level.method_8320(center.method_10069(1, 0, 1)).method_27852(class_2246.field_27159)
                && level.method_8320(center.method_10069(1, 0, -1)).method_27852(class_2246.field_27159)
                && level.method_8320(center.method_10069(-1, 0, 1)).method_27852(class_2246.field_27159)
                && level.method_8320(center.method_10069(-1, 0, -1)).method_27852(class_2246.field_27159);
    }

    /**
     * The key is sent as a translatable, colour-formatted component in one packet over the
     * player's connection, so the client resolves the translation.
     */
    private static void actionBar(class_3222 sp, String key) {
        sp.field_13987.method_14364(new class_5894(
                class_2561.method_43471(key).method_27692(class_124.field_1064)));
    }
}
