/*
 * Builds a chat journal of what ArazTracker knows about one player, sends it line by line, then
 * plays the glitch sound at the player's position. oku reads every value from the tracker by the
 * player's UUID and picks one of three bodies: a slain notice, a not-yet-started notice when the
 * intro is unfinished, or full details. The full details are night and lesson counts,
 * per-evolution observation counts, unlocked abilities and a closing line. satir gives each
 * numeric line the same styling.
 */
package com.obbevio.araz;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Gözlem Defteri — Araz'ın oyuncu hakkında bildiklerini bir "günlük" gibi sohbette gösterir:
 * kaç gece geçti, ne gözlendi, hangi yetenekler açık.
 */
public final class GozlemDefteri {
    private GozlemDefteri() {}

    public static void oku(class_3218 level, class_3222 player) {
        ArazTracker tracker = ArazTracker.get(level.method_8503());
        UUID id = player.method_5667();
        List<class_2561> satirlar = new ArrayList<>();
        satirlar.add(class_2561.method_43471("araz.gunluk.baslik")
                .method_27695(class_124.field_1062, class_124.field_1067));
        // Slain is checked before intro state, so a slain player sees only the title and the slain
        // line, whatever the intro flag says.
        if (tracker.isSlain(id)) {
            satirlar.add(class_2561.method_43471("araz.gunluk.olu")
                    .method_27695(class_124.field_1063, class_124.field_1056));
        } else if (!tracker.isIntroDone(id)) {
            satirlar.add(class_2561.method_43471("araz.gunluk.yok")
                    .method_27695(class_124.field_1080, class_124.field_1056));
        } else {
            satirlar.add(satir("araz.gunluk.geceler", tracker.geceler(id)));
            satirlar.add(satir("araz.gunluk.dersler", tracker.dersler(id)));
            // Only evolutions with a positive required count and at least one recorded observation
            // get a line, keyed by their observation name.
            for (Evolution evolution : Evolution.values()) {
                int sayi = tracker.gozlem(id, evolution.observation());
                if (evolution.required() > 0 && sayi > 0) {
                    satirlar.add(satir("araz.gunluk." + evolution.observation(), sayi));
                }
            }
            List<String> acik = new ArrayList<>();
            for (Evolution evolution : Evolution.values()) {
                if (evolution.required() > 0
                        && evolution.unlocked(tracker.gozlem(id, evolution.observation()))) {
                    // Locale.ROOT keeps the key stable under locales such as Turkish, where
                    // lowercasing "I" would give a dotless letter; BREAKER becomes "breaker".
                    acik.add(evolution.name().toLowerCase(Locale.ROOT));
                }
            }
            if (!acik.isEmpty()) {
                class_2561 liste = class_2561.method_43473();
                for (int i = 0; i < acik.size(); i++) {
                    if (i > 0) {
                        // Each step appends to a copy of the text built so far, so unlocked
                        // [breaker, possession] builds the y.breaker part, then ", ", then the
                        // y.possession part.
                        liste = liste.method_27661().method_27693(", ");
                    }
                    liste = liste.method_27661().method_10852(class_2561.method_43471("araz.gunluk.y." + acik.get(i)));
                }
                satirlar.add(class_2561.method_43469("araz.gunluk.yetenek", liste)
                        .method_27695(class_124.field_1079, class_124.field_1056));
            }
            satirlar.add(class_2561.method_43471("araz.gunluk.son")
                    .method_27695(class_124.field_1063, class_124.field_1056));
        }
        for (class_2561 line : satirlar) {
            player.method_43496(line);
        }
        // The sound plays in all three branches, after every line has been sent.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                Araz.GLITCH_SESI, class_3419.field_15248, 0.5F, 0.8F);
    }

    private static class_2561 satir(String anahtar, int sayi) {
        return class_2561.method_43469(anahtar, sayi)
                .method_27695(class_124.field_1080, class_124.field_1056);
    }
}
