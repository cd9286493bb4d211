/*
 * Places and drives a single underground ruin for a level. konum derives the ruin's position from
 * a level value mixed with a fixed constant, so every call returns the same spot. tickPlayer
 * builds the ruin through ins once a player comes within 80 blocks, makes sure the chest holds the
 * essence item, plays ambient sounds and fires the one-time arrival sequence in varis. tickLevel
 * runs the night-time frame disturbance and keeps its countdown and cooldown in two static fields.
 * Build flags and per-player arrival flags live in ArazTracker, not in this class.
 */
package com.obbevio.araz;

import java.util.Random;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2399;
import net.minecraft.class_2555;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Yeraltında yarım kalmış bir portal kalıntısı: salon, kırık portal çerçevesi,
 * sandık, +Z yönünde koridor ve yüzeye çıkan baca.
 */
public final class PortalKalintisi {
    /**
     * Fixed floor height of the ruin. konum always returns it as the y value, and every offset in
     * ins is relative to it.
     */
    private static final int Y = 20;
    /**
     * Horizontal distance range from the origin. The draw is nextInt(800), which gives 600 to 1399
     * blocks, so MAX_UZAK itself is never reached.
     */
    private static final int MIN_UZAK = 600;
    private static final int MAX_UZAK = 1400;
    /** Bu mesafenin ötesindeki oyuncular için hiçbir şey yapılmaz. */
    private static final double INSA_MESAFESI = 80.0;
    /**
     * Arrival needs the player within 12 blocks horizontally of the hall centre and within 14
     * blocks vertically of its floor height.
     */
    private static final double VARIS_MESAFESI = 12.0;
    private static final double VARIS_DIKEY = 14.0;

    /**
     * Remaining calls of a running disturbance; while it is above zero, tickLevel only plays the
     * effect. Both fields are static, so every level passed to tickLevel shares them, and they
     * live only in memory, outside the tracker.
     */
    private static int kipirtiKalan = 0;
    /**
     * The method_8510 value before which no new disturbance may start.
     */
    private static long sonrakiKipirti = 0;

    private PortalKalintisi() {
    }

    /** Dünya tohumundan deterministik. */
    public static class_2338 konum(class_3218 level) {
        // The level value XOR a fixed constant seeds the generator, so the same level always
        // yields the same angle and distance.
        Random r = new Random(level.method_8412() ^ 0x4172617AL);
        double aci = r.nextDouble() * Math.PI * 2.0;
        int uzak = MIN_UZAK + r.nextInt(MAX_UZAK - MIN_UZAK);
        // Example: an angle of π/2 and a distance of 1000 give cos≈0 and sin=1, so the result is
        // (0, 20, 1000). The int casts truncate toward zero.
        return new class_2338((int) (Math.cos(aci) * uzak), Y, (int) (Math.sin(aci) * uzak));
    }

    /** Yakında yapıyı kurar, sesle işaret verir ve varış tetiklerini yönetir. */
    public static void tickPlayer(class_3218 level, class_3222 player) {
        // Only the level equal to class_1937.field_25179 has a ruin; other levels return at once.
        if (level.method_27983() != class_1937.field_25179) {
            return;
        }
        class_2338 merkez = konum(level);
        // The player's own Y is passed in, so mesafe is the horizontal distance to the block
        // centre only.
        double mesafe = Math.sqrt(player.method_5649(merkez.method_10263() + 0.5, player.method_23318(),
                merkez.method_10260() + 0.5));
        if (mesafe > INSA_MESAFESI) {
            return;
        }

        ArazTracker tracker = ArazTracker.get(level.method_8503());

        // Bölge yüklüyse ve yapı henüz kurulmadıysa kur
        if (!tracker.kalintiKuruldu() && level.method_8477(merkez)) {
            // ins and both flags are set together. ins already puts the essence in slot 5, so
            // marking it as given keeps the fallback below from adding a second one.
            ins(level, merkez);
            tracker.kalintiyiIsaretle();
            tracker.kalintiOzuIsaretle();
        }
        // Kurulu kalıntının sandığına Araz Özü'nü garantiye al
        if (tracker.kalintiKuruldu() && !tracker.kalintiOzuVerildi()) {
            // Same offset as the chest placed in ins. The two must stay in step, or the essence
            // goes into a fresh chest at a different spot.
            class_2338 sandik = merkez.method_10069(4, 0, -3);
            if (level.method_8477(sandik)) {
                ozuSandigaKoy(level, sandik);
                tracker.kalintiOzuIsaretle();
            }
        }

        // Within 26 blocks, about one call in ten plays one of two sounds, picked by coin flip.
        // The sound comes from a random point on a circle of radius 8, two blocks above the floor,
        // with pitch between 0.55 and 0.75.
        if (mesafe <= 26.0 && level.method_8409().method_43057() < 0.10F) {
            double a = level.method_8409().method_43058() * Math.PI * 2.0;
            level.method_43128(null, merkez.method_10263() + Math.cos(a) * 8.0, merkez.method_10264() + 2.0,
                    merkez.method_10260() + Math.sin(a) * 8.0,
                    level.method_8409().method_43056() ? Araz.MIRILTI_SESI : Araz.GARIP_MAGARA_SESI,
                    class_3419.field_15256, 0.8F, 0.55F + level.method_8409().method_43057() * 0.2F);
        }

        // All three conditions must hold; a player for whom method_7337 is true never counts as
        // inside.
        boolean icinde = mesafe <= VARIS_MESAFESI && Math.abs(player.method_23318() - merkez.method_10264()) <= VARIS_DIKEY && !player.method_7337();
        // Arrival fires once per player key. The flag is stored before varis runs, and later calls
        // skip this branch for that player.
        if (icinde && !tracker.kalintiyaVardi(player.method_5667())) {
            tracker.kalintiVarisiniIsaretle(player.method_5667());
            varis(level, player, merkez);
        }
        // This is checked on every call while the player is inside, independent of the arrival
        // flag, so the grant call repeats for as long as the player stays in range.
        if (icinde && tracker.surgunEdildi(player.method_5667())) {
            Araz.grantAdvancement(player, Araz.id("surgun_donus"), "dondun");
        }
    }

    /** Geceleri yakında oyuncu varken portal çerçevesinde geçici bir kıpırtı başlatır. */
    public static void tickLevel(class_3218 level) {
        // Same level filter as tickPlayer.
        if (level.method_27983() != class_1937.field_25179) {
            return;
        }
        // A running disturbance counts down one per call and returns early, so no new one can
        // start until the count reaches zero. Example: starting at 100, particles appear on even
        // values, switching type every two, and the sound plays at 75, 50, 25 and 0.
        if (kipirtiKalan > 0) {
            kipirtiKalan--;
            class_2338 m = konum(level);
            if (kipirtiKalan % 2 == 0) {
                // The point x+0.5, y+2.5, z-5.5 is the middle of the frame that ins builds at z
                // offset -6 with heights 0 to 4.
                level.method_14199(kipirtiKalan % 4 == 0 ? class_2398.field_11214 : class_2398.field_23190,
                        m.method_10263() + 0.5, m.method_10264() + 2.5, m.method_10260() - 5.5, 6, 1.2, 1.4, 0.3, 0.05);
            }
            if (kipirtiKalan % 25 == 0) {
                level.method_43128(null, m.method_10263() + 0.5, m.method_10264() + 2.0, m.method_10260() - 5.5,
                        Araz.GARIP_MAGARA_SESI, class_3419.field_15256, 0.9F, 0.45F);
            }
            return;
        }

        // Start checks run only on every 20th method_8510 value, and only once the cooldown has
        // passed.
        if (level.method_8510() % 20L == 0L && level.method_8510() >= sonrakiKipirti) {
            long saat = level.method_8532() % 24000L;
            // Only time-of-day values from 13000 to 23000 inclusive pass.
            if (saat < 13000L || saat > 23000L) {
                return;
            }
            ArazTracker tracker = ArazTracker.get(level.method_8503());
            if (!tracker.kalintiKuruldu()) {
                return;
            }
            class_2338 m = konum(level);
            class_3222 yakin = null;
            for (class_3222 p : level.method_18456()) {
                // The squared distance is compared against 48*48 = 2304, which avoids a square
                // root; the first match is enough.
                if (p.method_5649(m.method_10263() + 0.5, m.method_10264(), m.method_10260() + 0.5) < 48.0 * 48.0) {
                    yakin = p;
                    break;
                }
            }
            // Even with every condition met, only 3 percent of checks start a disturbance.
            if (yakin == null || !level.method_8477(m) || level.method_8409().method_43057() >= 0.03F) {
                return;
            }
            // The disturbance lasts 80 to 139 calls, and the next start is at least 6000 and under
            // 18000 ticks later.
            kipirtiKalan = 80 + level.method_8409().method_43048(60);
            sonrakiKipirti = level.method_8510() + 6000L + level.method_8409().method_43048(12000);
            level.method_43128(null, m.method_10263() + 0.5, m.method_10264() + 2.0, m.method_10260() - 5.5,
                    Araz.GLITCH_SESI, class_3419.field_15256, 1.0F, 0.5F);
            level.method_43128(null, m.method_10263() + 0.5, m.method_10264() + 2.0, m.method_10260() - 5.5,
                    Araz.MIRILTI_SESI, class_3419.field_15256, 1.0F, 0.4F);
            // The message goes to every player within 48 blocks, not just the first one found.
            for (class_3222 p : level.method_18456()) {
                if (p.method_5649(m.method_10263() + 0.5, m.method_10264(), m.method_10260() + 0.5) < 48.0 * 48.0) {
                    p.method_43496(class_2561.method_43471("araz.kalinti.kipirti").method_27695(class_124.field_1064, class_124.field_1056));
                }
            }
        }
    }

    /**
     * Arrival sequence: two sounds at the centre, four chat lines (the first from method_43473),
     * an advancement grant, then Kovalamaca.basla for this player.
     */
    private static void varis(class_3218 level, class_3222 player, class_2338 merkez) {
        level.method_8396(null, merkez, Araz.BAKIS_SESI, class_3419.field_15256, 1.2F, 0.55F);
        level.method_8396(null, merkez, Araz.GLITCH_SESI, class_3419.field_15256, 0.9F, 0.7F);

        player.method_43496(class_2561.method_43473());
        player.method_43496(class_2561.method_43471("araz.kalinti.vardin").method_27695(class_124.field_1062, class_124.field_1056));
        player.method_43496(class_2561.method_43471("araz.kalinti.bolum1").method_27695(class_124.field_1065, class_124.field_1067));
        player.method_43496(class_2561.method_43471("araz.kalinti.devam").method_27695(class_124.field_1063, class_124.field_1056));
        Araz.grantAdvancement(player, Araz.id("kalinti"), "vardin");

        Kovalamaca.basla(player);
    }

    private static void ins(class_3218 level, class_2338 m) {
        // The seed comes from the level value and the packed centre, so the same ruin always gets
        // the same layout. Every r call below draws from one stream, so adding, removing or
        // reordering a random call changes all later choices.
        Random r = new Random(level.method_8412() ^ m.method_10063());
        int genislik = 9;
        int yukseklik = 8;

        // Ana salon: içi boşaltılır, kabuk duvar bloklarıyla örülür
        for (int x = -genislik; x <= genislik; x++) {
            // The hall spans -9..9 on x and z and -1..8 in height; shell cells get duvar blocks
            // and the rest is cleared. Later steps write into this cleared space, so this loop
            // must run first.
            for (int z = -genislik; z <= genislik; z++) {
                for (int y = -1; y <= yukseklik; y++) {
                    class_2338 p = m.method_10069(x, y, z);
                    boolean kabuk = Math.abs(x) == genislik || Math.abs(z) == genislik || y == -1 || y == yukseklik;
                    if (!kabuk) {
                        level.method_8652(p, class_2246.field_10124.method_9564(), 2);
                    } else {
                        level.method_8652(p, duvar(r), 2);
                    }
                }
            }
        }

        // Köşelerde sütunlar
        for (int[] sc : new int[][]{{-5, -5}, {5, -5}, {-5, 5}, {5, 5}}) {
            // Pillars stop at height 7, just under the ceiling at 8.
            for (int y = 0; y <= 7; y++) {
                level.method_8652(m.method_10069(sc[0], y, sc[1]), class_2246.field_28896.method_9564(), 2);
            }
        }
        // Zeminin altına rastgele yamalar
        for (int i = 0; i < 34; i++) {
            // Offsets run from -7 to 7; the 34 draws may hit the same spot more than once.
            class_2338 p = m.method_10069(r.nextInt(15) - 7, 0, r.nextInt(15) - 7);
            level.method_8652(p.method_10074(), class_2246.field_10114.method_9564(), 2);
        }
        // Kırık portal çerçevesi (bazı bloklar eksik)
        int[][] cer = {{-2, 0}, {-1, 0}, {0, 0}, {1, 0}, {2, 0}, {-2, 1}, {2, 1}, {-2, 2}, {2, 2},
                {-2, 3}, {2, 3}, {-2, 4}, {-1, 4}, {0, 4}, {1, 4}, {2, 4}};
        // Four frame cells are left empty, matched by their "x,y" key. The frame stands in the
        // plane at z offset -6, covering x -2..2 and y 0..4, so 12 blocks are placed.
        Set<String> eksik = Set.of("2,2", "-2,3", "1,4", "-1,4");
        for (int[] c : cer) {
            if (eksik.contains(c[0] + "," + c[1])) {
                continue;
            }
            // About one frame block in six uses the alternate block.
            level.method_8652(m.method_10069(c[0], c[1], -6), r.nextInt(6) == 0 ? class_2246.field_22423.method_9564() : class_2246.field_10540.method_9564(), 2);
        }
        // Çerçevenin önüne dağılmış parçalar
        for (int i = 0; i < 5; i++) {
            // The debris lands at x -2..2 and z -5 or -4, just in front of the frame.
            level.method_8652(m.method_10069(r.nextInt(5) - 2, 0, -5 + r.nextInt(2)), class_2246.field_10540.method_9564(), 2);
        }
        // Altı sağlam olan boş zemin noktalarına rastgele bloklar
        for (int i = 0; i < 6; i++) {
            class_2338 p = m.method_10069(r.nextInt(15) - 7, 0, r.nextInt(13) - 6);
            // A block is placed only where the spot passes method_26215 and the block below passes
            // method_26216, so misses leave fewer than six.
            if (level.method_8320(p).method_26215() && level.method_8320(p.method_10074()).method_26216(level, p.method_10074())) {
                level.method_8652(p, class_2246.field_10481.method_9564(), 2);
            }
        }
        // Salonun havasına rastgele bloklar
        for (int i = 0; i < 9; i++) {
            // Positions cover x and z -8..8 at heights 0..3; occupied spots are skipped.
            class_2338 p = m.method_10069(r.nextInt(17) - 8, r.nextInt(4), r.nextInt(17) - 8);
            if (level.method_8320(p).method_26215()) {
                level.method_8652(p, class_2246.field_10343.method_9564(), 2);
            }
        }
        // Köşelerde meşaleler
        yerlestirMesale(level, m.method_10069(-genislik + 1, 3, -genislik + 1), class_2350.field_11034);
        // Torch spots sit one block inside the walls at height 3: (-8,-8), (8,-8), (-8,6) and
        // (8,6). Each side pair uses the opposite facing.
        yerlestirMesale(level, m.method_10069(genislik - 1, 3, -genislik + 1), class_2350.field_11039);
        yerlestirMesale(level, m.method_10069(-genislik + 1, 3, genislik - 3), class_2350.field_11034);
        yerlestirMesale(level, m.method_10069(genislik - 1, 3, genislik - 3), class_2350.field_11039);

        // Sandık: bozuk kayıt, büyülü totem, Araz Özü ve diğer eşyalar
        class_2338 sandik = m.method_10069(4, 0, -3);
        // The chest uses flag 3 where other placements use 2, and its block entity is then filled
        // directly. Slot 4 gets 3 to 6 items and slot 7 gets 2 to 4.
        level.method_8652(sandik, class_2246.field_10034.method_9564(), 3);
        if (level.method_8321(sandik) instanceof class_1263 kap) {
            kap.method_5447(0, new class_1799(Araz.BOZUK_KAYIT, 2));
            class_1799 totem = new class_1799(class_1802.field_8288);
            totem.method_7978(Araz.ARAZ_GECIRMEZ, 1);
            kap.method_5447(2, totem);
            kap.method_5447(4, new class_1799(class_1802.field_8606, 3 + r.nextInt(4)));
            kap.method_5447(5, new class_1799(Araz.ARAZ_OZU));
            kap.method_5447(7, new class_1799(class_1802.field_22001, 2 + r.nextInt(3)));
        }

        // Koridor: salondan +Z yönünde
        int sx = m.method_10263();
        int sy = m.method_10264();
        int sz = m.method_10260();
        int genislikK = 2;
        int yukseklikK = 4;
        int uzunlukK = 43;

        // The corridor runs from z offset 9 to 52. Its start overlaps the hall wall at z 9, so the
        // cleared interior at x -1..1, y 0..3 cuts the doorway. The shell sits at |x| 2, y -1 and
        // y 4, and the far end is left open for the room.
        for (int z = genislik; z <= genislik + uzunlukK; z++) {
            for (int x = -genislikK; x <= genislikK; x++) {
                for (int y = -1; y <= yukseklikK; y++) {
                    class_2338 p = m.method_10069(x, y, z);
                    boolean kabuk = Math.abs(x) == genislikK || y == -1 || y == yukseklikK;
                    if (!kabuk) {
                        level.method_8652(p, class_2246.field_10124.method_9564(), 2);
                    } else {
                        level.method_8652(p, duvar(r), 2);
                    }
                }
            }
            // Her 9 blokta bir, dönüşümlü duvarlara meşale
            if (z % 9 == 0) {
                // Torches go at offsets 9, 18, 27, 36 and 45: multiples of 18 get x -1, the others
                // x 1, each with the matching facing.
                yerlestirMesale(level, m.method_10069(z % 18 == 0 ? -1 : 1, 2, z),
                        z % 18 == 0 ? class_2350.field_11034 : class_2350.field_11039);
            }
            // Koridor tabanına seyrek bloklar
            if (r.nextInt(9) == 0) {
                // About one corridor step in nine gets a floor block at x -1..1. This draw happens
                // on every step, so it also shifts the random stream.
                level.method_8652(m.method_10069(r.nextInt(3) - 1, 0, z), class_2246.field_29031.method_9564(), 2);
            }
        }

        // Koridorun sonundaki oda
        for (int x = -genislikK; x <= genislikK; x++) {
            // The end room spans z 53..57, closed by a wall at 57, with the corridor's width and
            // height.
            for (int z = genislik + uzunlukK + 1; z <= genislik + uzunlukK + 5; z++) {
                for (int y = -1; y <= yukseklikK; y++) {
                    class_2338 p = m.method_10069(x, y, z);
                    boolean kabuk = Math.abs(x) == genislikK || z == genislik + uzunlukK + 5 || y == -1 || y == yukseklikK;
                    level.method_8652(p, kabuk ? duvar(r) : class_2246.field_10124.method_9564(), 2);
                }
            }
        }

        // Odadan yüzeye çıkan merdivenli baca
        int yuzeyY = level.method_8624(class_2902.class_2903.field_13197, sx, sz + genislik + uzunlukK + 3);
        // The shaft column sits at x offset 0 and z offset 55, the room's middle, and reaches up
        // to the method_8624 height of that column. The loop does nothing if that height is below
        // sy. Each step sets the column, backs it with a wall block at z 56, then places a ladder
        // whose state carries facing field_11043.
        for (int y = sy; y <= yuzeyY; y++) {
            class_2338 p = new class_2338(sx, y, sz + genislik + uzunlukK + 3);
            level.method_8652(p, class_2246.field_10124.method_9564(), 2);
            level.method_8652(p.method_10069(0, 0, 1), class_2246.field_28900.method_9564(), 2);
            level.method_8652(p, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11043), 2);
        }

        Araz.LOGGER.info("Portal kalıntısı inşa edildi: {} {} {} (koridor +Z, baca y{})", sx, sy, sz, yuzeyY);
    }

    /** Kabuk için rastgele bir duvar bloğu seçer. */
    private static class_2680 duvar(Random r) {
        // Weights out of ten are 3, 2, 1, 1 and 3 for the default case; each call makes exactly
        // one r draw.
        return switch (r.nextInt(10)) {
            case 0, 1, 2 -> class_2246.field_29222.method_9564();
            case 3, 4 -> class_2246.field_28896.method_9564();
            case 5 -> class_2246.field_29223.method_9564();
            case 6 -> class_2246.field_29031.method_9564();
            default -> class_2246.field_28900.method_9564();
        };
    }

    private static void yerlestirMesale(class_3218 level, class_2338 p, class_2350 yon) {
        class_2680 s = class_2246.field_22093.method_9564().method_11657(class_2555.field_11731, yon);
        // The torch is placed only where method_26184 accepts the state, so a spot without support
        // is skipped.
        if (s.method_26184(level, p)) {
            level.method_8652(p, s, 2);
        }
    }

    private static void ozuSandigaKoy(class_3218 level, class_2338 sandik) {
        // If no container is at the spot, a chest is placed there first.
        if (!(level.method_8321(sandik) instanceof class_1263)) {
            level.method_8652(sandik, class_2246.field_10034.method_9564(), 3);
        }
        if (level.method_8321(sandik) instanceof class_1263 kap) {
            // Puts one essence into the first empty slot and calls method_5431 before returning.
            // If no slot is free, or there is still no container, the essence is dropped at the
            // method_10084 position of the chest.
            for (int i = 0; i < kap.method_5439(); i++) {
                if (kap.method_5438(i).method_7960()) {
                    kap.method_5447(i, new class_1799(Araz.ARAZ_OZU));
                    kap.method_5431();
                    return;
                }
            }
        }
        // Boş yuva yoksa öz sandığın üstüne düşürülür
        class_2248.method_9577(level, sandik.method_10084(), new class_1799(Araz.ARAZ_OZU));
    }

    /** Kalıntının koordinatlarını oyuncuya bildirir. */
    public static void yeriBildir(class_3218 level, class_3222 player) {
        // Uses the same konum result, so the reported coordinates match where ins builds.
        class_2338 m = konum(level);
        player.method_43496(class_2561.method_43469("araz.kalinti.tarif", m.method_10263(), m.method_10264(), m.method_10260())
                .method_27692(class_124.field_1062));
    }
}
