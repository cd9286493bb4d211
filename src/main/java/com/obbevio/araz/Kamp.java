package com.obbevio.araz;

import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2508;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3922;
import net.minecraft.class_7138;
import net.minecraft.class_8242;

/**
 * Terk edilmiş kamp: spawn etrafında dünya tohumuna bağlı bir noktada, oyuncu yaklaşınca
 * kurulur — söndürülmüş ateş çukuru, dört yatak, iki tabela, kafatası, ağ ve eşyalı bir sandıkla.
 */
public final class Kamp {
    private Kamp() {}

    /** Kampın spawn'dan uzaklığı [blok]. */
    private static final int MIN_UZAK = 180, MAX_UZAK = 320;
    /** Oyuncu bu kadar yakındayken kamp kurulabilir. */
    private static final double INSA_MESAFESI = 64;
    /** Oyuncu kampa bu kadar yaklaşınca ilk varış sesi çalar. */
    private static final double VARIS_MESAFESI = 10;

    private static final int ARAMA_YARICAPI = 64, ARAMA_ADIMI = 8, ALAN = 3;
    private static final int EGIM = 2; // köşeler arasında izin verilen yükseklik farkı
    private static final int YOK = Integer.MIN_VALUE;

    /** Kampın temeli (düz zemin seviyesi). İlk çağrıda bulunur ve kalıcıya yazılır. */
    public static class_2338 konum(class_3218 level) {
        ArazTracker tracker = ArazTracker.get(level.method_8503());
        // A saved position always wins, so the camp point is computed at most once per world and
        // later seed or spawn changes do not move it.
        if (tracker.kampKonumuVar()) return tracker.kampKonumu();

        class_2338 tohum = tohumNoktasi(level);
        final class_2338 secilen;
        // Built flag without a saved position skips the generator search and takes the live
        // heightmap at the seed point.
        if (tracker.kampKuruldu()) {
            // Kamp kurulmuş ama konumu kayıtlı değil: yer aramadan dünyanın yüzey yüksekliğini kullan.
            secilen = new class_2338(tohum.method_10263(),
                    level.method_8624(class_2902.class_2903.field_13203, tohum.method_10263(), tohum.method_10260()),
                    tohum.method_10260());
        } else {
            secilen = uygunYerBul(level, tohum);
            // Hints are reset only when a new site is chosen by search, not when an existing
            // position is reused.
            tracker.ipuclariniSifirla();
        }

        tracker.kampKonumunuKaydet(secilen);
        return secilen;
    }

    /** Oyuncuya kampın koordinatlarını sistem mesajı olarak verir. */
    public static void ipucuVer(class_3218 level, class_3222 player) {
        class_2338 k = konum(level);
        player.method_43496(class_2561.method_43469(
                "araz.gorev.ipucu", new Object[]{k.method_10263(), k.method_10264(), k.method_10260()})
                .method_27695(new class_124[]{class_124.field_1062, class_124.field_1056}));
    }

    /** Oyuncu yeterince yaklaşınca kampı kurar ve ilk varışı bildirir. */
    public static void tickPlayer(class_3218 level, class_3222 player) {
        if (level.method_27983() != class_1937.field_25179) return;

        class_2338 taban = konum(level);
        if (mesafe(player, taban) > INSA_MESAFESI) return;

        ArazTracker tracker = ArazTracker.get(level.method_8503());
        // The camp is built only once its whole footprint is loaded, so block placement never
        // reaches into unloaded chunks; until then the check repeats every tick.
        if (!tracker.kampKuruldu() && yuklu(level, taban)) {
            taban = ins(level, taban);
            // The built position can differ from the estimate, so it is saved again and both
            // distance checks below use it.
            tracker.kampKonumunuKaydet(taban);
            tracker.kampiIsaretle();
        }

        // The arrival notice fires once per player UUID, tracked persistently.
        if (mesafe(player, taban) <= VARIS_MESAFESI && !tracker.kampaVardi(player.method_5667())) {
            tracker.kampVarisiniIsaretle(player.method_5667());
            level.method_8396(null, taban, Araz.MIRILTI_SESI, class_3419.field_15256, 0.9f, 0.7f);
            player.method_43496(class_2561.method_43471("araz.kamp.vardin")
                    .method_27695(new class_124[]{class_124.field_1062, class_124.field_1056}));
        }
    }

    /**
     * Horizontal distance only: the player's own y is passed, so height difference is ignored.
     */
    private static double mesafe(class_3222 player, class_2338 taban) {
        return Math.sqrt(player.method_5649(taban.method_10263() + 0.5, player.method_23318(),
                taban.method_10260() + 0.5));
    }

    /** Kamp alanının dört köşesi yüklü mü? */
    private static boolean yuklu(class_3218 level, class_2338 taban) {
        // 19 blocks covers the 7x7 clearing and the 16-block nearby ground search with margin.
        int r = 19;
        return level.method_8477(taban.method_10069(-r, 0, -r)) && level.method_8477(taban.method_10069(r, 0, -r))
                && level.method_8477(taban.method_10069(-r, 0, r)) && level.method_8477(taban.method_10069(r, 0, r));
    }

    /** Dünya tohumuna bağlı, spawn etrafında sabit açı ve uzaklıkta bir nokta. */
    private static class_2338 tohumNoktasi(class_3218 level) {
        // The seed is mixed with a constant so the camp angle and distance are stable per world
        // but differ from other seed-derived draws.
        Random r = new Random(level.method_8412() ^ 0x4B414D50L /* "KAMP" */);
        double aci = r.nextDouble() * 2 * Math.PI;
        // nextInt's bound is exclusive, so the distance falls in 180..319 and never reaches
        // MAX_UZAK.
        int uzak = MIN_UZAK + r.nextInt(MAX_UZAK - MIN_UZAK);
        class_2338 spawn = level.method_43126();
        // The y is 0 here; callers replace it with a surface or ground height before use.
        return new class_2338(spawn.method_10263() + (int) (Math.cos(aci) * uzak), 0,
                spawn.method_10260() + (int) (Math.sin(aci) * uzak));
    }

    /**
     * Tohum noktasını çevreleyen halkalarda, kendisi ve dört köşesi kuru olan ve köşeleri
     * arasındaki yükseklik farkı {@link #EGIM}'i aşmayan ilk yeri arar.
     */
    private static class_2338 uygunYerBul(class_3218 level, class_2338 tohum) {
        class_2794 uretici = level.method_14178().method_12129();
        class_7138 rs = level.method_14178().method_41248();
        int kose = 4;
        for (int r = 0; r <= ARAMA_YARICAPI; r += ARAMA_ADIMI) {
            // Ring point count grows with radius, e.g. r=64 gives 8+16=24 points; r=0 tests only
            // the seed point itself.
            int nokta = (r == 0) ? 1 : 8 + r / 4;
            for (int i = 0; i < nokta; i++) {
                double aci = 2 * Math.PI * i / nokta; // merkez + her halka deterministik
                int x = tohum.method_10263() + (int) Math.round(Math.cos(aci) * r);
                int z = tohum.method_10260() + (int) Math.round(Math.sin(aci) * r);
                // Heights come from the chunk generator, so sites can be tested before their
                // chunks exist.
                int y = kuruZemin(uretici, rs, level, x, z);
                if (y == YOK) continue;
                boolean duz = true;
                for (int[] k : new int[][]{{-kose, -kose}, {kose, -kose}, {-kose, kose}, {kose, kose}}) {
                    int ky = kuruZemin(uretici, rs, level, x + k[0], z + k[1]);
                    // Any wet corner or a corner more than EGIM blocks off the centre rejects the
                    // site.
                    if (ky == YOK || Math.abs(ky - y) > EGIM) { duz = false; break; }
                }
                if (duz) return new class_2338(x, y, z);
            }
        }
        // Hiç uygun yer yok: tohum noktasının zemin yüksekliğine dön.
        Araz.LOGGER.warn("Kamp için kuru ve düz yer bulunamadı; tohum noktası kullanılıyor.");
        return new class_2338(tohum.method_10263(), uretici.method_16397(tohum.method_10263(), tohum.method_10260(),
                class_2902.class_2903.field_13195, level, rs), tohum.method_10260());
    }

    /** Yüzey zeminin üstünde değilse (üstünde su yoksa) zemin yüksekliği; değilse YOK. */
    private static int kuruZemin(class_2794 uretici, class_7138 rs, class_3218 level, int x, int z) {
        int zemin = uretici.method_16397(x, z, class_2902.class_2903.field_13195, level, rs);
        int yuzey = uretici.method_16397(x, z, class_2902.class_2903.field_13194, level, rs);
        // A surface above the ocean-floor height means water or other fluid covers the ground.
        return yuzey > zemin ? YOK : zemin;
    }

    /**
     * Kampı tahmini noktadaki gerçek zemine (yoksa yakındaki kuru zemine, o da yoksa yüzey
     * yüksekliğine) kurar ve konumunu döndürür.
     */
    private static class_2338 ins(class_3218 level, class_2338 tahmini) {
        class_2338 m = gercekZemin(level, tahmini.method_10263(), tahmini.method_10260());
        // Fallback order: exact ground, then nearby dry ground, then the raw heightmap.
        if (m == null) m = yakindaKuruZemin(level, tahmini);
        if (m == null) {
            m = new class_2338(tahmini.method_10263(),
                    level.method_8624(class_2902.class_2903.field_13203, tahmini.method_10263(), tahmini.method_10260()),
                    tahmini.method_10260());
        }
        // Seeded from the world seed and final position, so block choices repeat for the same
        // world and site.
        Random r = new Random(level.method_8412() ^ m.method_10063()); // deterministik yerleşim

        // Clearing happens before placement so later surface lookups see the flattened area.
        acikla(level, m);

        // Söndürülmüş ateş çukuru + 4 yatak
        level.method_8652(m, class_2246.field_23860.method_9564().method_11657(class_3922.field_17352, false), 3);
        int[][] yataklar = {{-2, -2}, {2, -2}, {-2, 2}, {2, 2}};
        for (int[] yatak : yataklar) {
            class_2338 p = yuzey(level, m.method_10069(yatak[0], 0, yatak[1]));
            if (p == null) continue;
            // Each of the four corner slots gets one of two block types chosen by the seeded
            // random.
            level.method_8652(p, (r.nextBoolean() ? class_2246.field_10466 : class_2246.field_10209).method_9564(), 3);
        }

        // nextInt(16) gives one of the sixteen sign rotation values.
        tabela(level, yuzey(level, m.method_10069(0, 0, -3)), r.nextInt(16), "araz.kamp.tabela.1");
        tabela(level, yuzey(level, m.method_10069(3, 0, 1)), r.nextInt(16), "araz.kamp.tabela.2");

        class_2338 kafa = yuzey(level, m.method_10069(-3, 0, 1));
        if (kafa != null) level.method_8652(kafa, class_2246.field_10481.method_9564(), 3);

        class_2338 ag = yuzey(level, m.method_10069(1, 0, 3));
        if (ag != null) level.method_8652(ag, class_2246.field_10343.method_9564(), 3);

        class_2338 sandik = yuzey(level, m.method_10069(-1, 0, -2));
        if (sandik != null) {
            level.method_8652(sandik, class_2246.field_10034.method_9564(), 3);
            // Items are added only if the placed block actually yields an inventory block entity.
            if (level.method_8321(sandik) instanceof class_1263 c) {
                c.method_5447(2, new class_1799(Araz.BOZUK_KAYIT, 3));
                c.method_5447(4, new class_1799(Araz.GOZLEM_DEFTERI));
                c.method_5447(5, new class_1799(class_1802.field_8606, 2 + r.nextInt(3)));
                c.method_5447(8, new class_1799(class_1802.field_22001, 1 + r.nextInt(2)));
            }
        }

        Araz.LOGGER.info("Terk edilmiş kamp kuruldu: {} {} {}", m.method_10263(), m.method_10264(), m.method_10260());
        return m;
    }

    /** Hareketi engelleyen, sıvısız, kütük ya da yaprak olmayan blok sağlam zemin sayılır. */
    private static boolean sagZemin(class_2680 s) {
        // Logs and leaves are excluded so the camp is never set on tree tops.
        return s.method_51366() && s.method_26227().method_15769()
                && !s.method_26164(class_3481.field_15503) && !s.method_26164(class_3481.field_15475);
    }

    /** Yüzeyden en fazla 48 blok aşağı inerek sağlam zeminin üstündeki konumu arar; sıvıya rastlarsa null. */
    private static class_2338 gercekZemin(class_3218 level, int x, int z) {
        int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
        // Scanning stops after 48 steps or at the world's bottom, so very deep columns return
        // null.
        for (int i = 0; i < 48 && y > level.method_31607(); i++, y--) {
            class_2680 alt = level.method_8320(new class_2338(x, y - 1, z));
            // Fluid anywhere below the surface in the scan rejects the column rather than
            // continuing downward.
            if (!alt.method_26227().method_15769()) return null; // sıvı üstüne kurulmaz
            if (sagZemin(alt)) return new class_2338(x, y, z);
        }
        return null;
    }

    /** Çevresinde 16 bloğa kadar halkalarda sağlam zemin arar. Olmazsa null. */
    private static class_2338 yakindaKuruZemin(class_3218 level, class_2338 p) {
        for (int r = 4; r <= 16; r += 4)
            for (int dx = -r; dx <= r; dx += 4)
                for (int dz = -r; dz <= r; dz += 4) {
                    // Only the square ring's edge is tested, sampled every 4 blocks, so inner
                    // points already covered are skipped.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // yalnızca halkanın kenarı
                    class_2338 zemin = gercekZemin(level, p.method_10263() + dx, p.method_10260() + dz);
                    if (zemin != null) return zemin;
                }
        return null;
    }

    /**
     * 7×7 alanı temizler: 16 blok yukarıya kadar kütük ve yaprakları, ilk 4 katta da
     * değiştirilebilir blokları kaldırır; altındaki boş, değiştirilebilir ya da yaprak blokları doldurur.
     */
    private static void acikla(class_3218 level, class_2338 m) {
        for (int dx = -ALAN; dx <= ALAN; dx++)
            for (int dz = -ALAN; dz <= ALAN; dz++) {
                for (int dy = 0; dy <= 16; dy++) {
                    class_2338 p = m.method_10069(dx, dy, dz);
                    class_2680 s = level.method_8320(p);
                    if (s.method_26164(class_3481.field_15475) || s.method_26164(class_3481.field_15503)
                            || (dy <= 3 && !s.method_26215() && s.method_45474())) {
                        level.method_8652(p, class_2246.field_10124.method_9564(), 3);
                    }
                }
                class_2338 taban = m.method_10069(dx, -1, dz);
                class_2680 ts = level.method_8320(taban);
                // Gaps, replaceable blocks and leaves under the clearing are filled so placed
                // blocks rest on solid ground.
                if (ts.method_26215() || ts.method_45474() || ts.method_26164(class_3481.field_15503)) {
                    level.method_8652(taban, class_2246.field_10253.method_9564(), 3);
                }
            }
    }

    /** Sağlam zemin üstündeki boş konumu bulur (2 blok yukarı, 3 blok aşağı tolerans). */
    private static class_2338 yuzey(class_3218 level, class_2338 p) {
        // Search runs top-down, so the highest free spot with solid ground below is taken.
        for (int dy = 2; dy >= -3; dy--) {
            class_2338 ust = p.method_10086(dy);
            if (level.method_8320(ust).method_26215() && sagZemin(level.method_8320(ust.method_10074())))
                return ust;
        }
        return null;
    }

    private static void tabela(class_3218 level, class_2338 p, int don, String anahtar) {
        if (p == null) return;
        level.method_8652(p, class_2246.field_10121.method_9564().method_11657(class_2508.field_11559, don), 3);
        if (level.method_8321(p) instanceof class_2625 tabela) {
            // Only line 1 of the front text is set; true marks it as the front side.
            tabela.method_49840(new class_8242().method_49857(1, class_2561.method_43471(anahtar)), true);
        }
    }
}
