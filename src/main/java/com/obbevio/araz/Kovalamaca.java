/*
 * Runs a timed chase for each player on the server, driven by a world-tick callback that init
 * registers. basla adds a state record keyed by player UUID. Each tick counts it down, spawns an
 * ArazEntity at the PortalKalintisi position when the count hits zero, then chases until the
 * player gets away, time runs out or the entity comes within 3 blocks. A catch starts a hold,
 * after which the player is sent far from that position and the entity removed.
 */
package com.obbevio.araz;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2183;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2707;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5894;

/**
 * Portal Kalıntısı kurbanıyla kovalamaca: sayım → gelme (Araz belirir) →
 * kovalama (yakalanınca tutma) → tutma → bırakma (Araz kaybolur, oyuncu uzağa ışınlanır).
 */
public final class Kovalamaca {
    private Kovalamaca() {
    }

    /** 30 sn sayım. */
    private static final int SAYIM = 20 * 30;
    /** 45 sn kovalama üst sınırı. */
    private static final int KOVALAMA = 20 * 45;
    /** 3,5 sn boğaz sıkma penceresi. */
    private static final int TUTMA = 70;

    private static final UUID KOVALAMA_HIZI = ArazEntity.modifierId("kovalama_hizi");

    /**
     * Per-player state: sayim counts ticks to the arrival, kovalama counts chase ticks, tutma
     * stays -1 until a catch and then counts the hold, and arazId holds the spawned entity's id or
     * -1 before spawning.
     */
    private static final class Durum {
        int sayim = SAYIM;
        int kovalama = KOVALAMA;
        int tutma = -1;
        int arazId = -1;
    }

    /**
     * Records leave the map when the per-player tick returns true, when the player is no longer
     * found on the server, or when unut is called.
     */
    private static final Map<UUID, Durum> DURUMLAR = new HashMap<>();

    /** Oyuncunun kovalamacasını başlatır (yeniden çağırmak sayacı sıfırlamaz). */
    public static void basla(class_3222 player) {
        // A new Durum starts at SAYIM = 600 ticks, which is 30 seconds at 20 ticks per second.
        DURUMLAR.putIfAbsent(player.method_5667(), new Durum());
    }

    public static void init() {
        // The callback fires for every world, and tik only acts on players whose world is the one
        // being ticked.
        ServerTickEvents.END_WORLD_TICK.register(Kovalamaca::tik);
    }

    private static void tik(class_3218 level) {
        if (DURUMLAR.isEmpty()) {
            return;
        }
        // removeIf drops a record whenever the lambda returns true.
        DURUMLAR.entrySet().removeIf(giris -> {
            class_3222 player = level.method_8503().method_3760().method_14602(giris.getKey());
            if (player == null || !player.method_5805() || player.method_37908() != level) {
                // Oyuncu çıktıysa durumu at; ölü ya da başka boyuttaysa bekle.
                return player == null;
            }
            return tik(level, player, giris.getValue());
        });
    }

    /** @return true → durum bitti, listeden düşür */
    private static boolean tik(class_3218 level, class_3222 player, Durum d) {
        // Countdown phase: a message is sent only when sayim is a multiple of 20. For example,
        // after the first decrement sayim is 599 and nothing is sent; at 580 the player sees sn =
        // 29, and values of 10 or less get the second colour.
        if (d.sayim > 0) {
            d.sayim--;
            if (d.sayim % 20 == 0) {
                int sn = d.sayim / 20;
                player.field_13987.method_14364(new class_5894(
                        class_2561.method_43469("araz.kalinti.sayac", sn)
                                .method_27692(sn <= 10 ? class_124.field_1079 : class_124.field_1080)));
                // In the last five seconds the pitch rises by 0.1 per second: sn = 5 gives 0.7 and
                // sn = 1 gives 1.1. sn = 0 is left out because gelis runs on that tick.
                if (sn <= 5 && sn > 0) {
                    level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_38068, class_3419.field_15251, 0.9F, 0.7F + (5 - sn) * 0.1F);
                }
            }
            if (d.sayim == 0) {
                gelis(level, player, d);
            }
            return false;
        }

        // Reached only after the countdown. A missing or dead entity, including an arazId still at
        // -1, ends the record with no teleport.
        if (!(level.method_8469(d.arazId) instanceof ArazEntity araz) || !araz.method_5805()) {
            return true;
        }

        // After a catch, kovalama stops counting and every tick goes to tutmaTik.
        if (d.tutma >= 0) {
            return tutmaTik(level, player, araz, d);
        }

        d.kovalama--;
        // Sounds come every 70 ticks and alternate. Counting down from 900, the first is at 840, a
        // multiple of 140, so it plays OLUM_SESI; the next is at 770 and plays AV_SESI.
        if (d.kovalama % 70 == 0) {
            level.method_43128(null, araz.method_23317(), araz.method_23318() + 2, araz.method_23321(),
                    d.kovalama % 140 == 0 ? Araz.OLUM_SESI : Araz.AV_SESI, class_3419.field_15251, 1.5F, 0.75F);
        }
        double mesafe = araz.method_5739(player);
        // kovalama reaches 0 after 900 chase ticks, which is 45 seconds.
        if (d.kovalama <= 0 || mesafe > 70) {
            // Kaçtı ya da kovalama süresi doldu: Araz kaybolur.
            araz.vanishZorla();
            return true;
        }
        // Within 3 blocks the hold starts at TUTMA = 70. These calls run once here, and from the
        // next tick on tutmaTik handles the hold.
        if (mesafe < 3) {
            d.tutma = TUTMA;
            araz.method_5942().method_6340();
            araz.triggerAttackAnim();
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), Araz.BAKIS_SESI, class_3419.field_15251, 1.3F, 0.5F);
        }
        return false;
    }

    private static void gelis(class_3218 level, class_3222 player, Durum d) {
        class_2338 m = PortalKalintisi.konum(level);
        ArazEntity araz = Araz.ARAZ.method_5883(level);
        // A null entity leaves arazId at -1, so the next tick drops the record.
        if (araz == null) {
            return;
        }
        // Yaw from the spawn block toward the player. atan2(dz, dx) in degrees minus 90 matches
        // yaw 0 facing +Z. For example, a player straight along +Z gives atan2(positive, 0) = 90,
        // so yaw is 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(player.method_23321() - m.method_10260(), player.method_23317() - m.method_10263())) - 90.0F);
        araz.method_5808(m.method_10263() + 0.5, m.method_10264(), m.method_10260() + 0.5, yaw, 0F);
        araz.beginEncounter(player, true, new StalkerProfile());
        araz.markBekci();
        // The attribute lookup may return null, so the 0.35 modifier is only added when it exists.
        class_1324 hiz = araz.method_5996(class_5134.field_23719);
        if (hiz != null) {
            hiz.method_26835(new class_1322(KOVALAMA_HIZI, "KOVALAMA_HIZI",
                    0.35D, class_1322.class_1323.field_6330));
        }
        level.method_8649(araz);
        // Stored so that tik can find the entity by id on every later tick.
        d.arazId = araz.method_5628();
        level.method_14199(class_2398.field_23190, m.method_10263() + 0.5, m.method_10264() + 2, m.method_10260() + 0.5,
                120, 1.0, 1.6, 0.4, 0.4);
        level.method_43128(null, m.method_10263() + 0.5, m.method_10264() + 1, m.method_10260() + 0.5, Araz.OLUM_SESI, class_3419.field_15251, 1.6F, 0.6F);
        level.method_43128(null, m.method_10263() + 0.5, m.method_10264() + 1, m.method_10260() + 0.5, Araz.GLITCH_SESI, class_3419.field_15251, 1.2F, 0.5F);
        player.method_43496(class_2561.method_43471("araz.kalinti.geldi")
                .method_27695(class_124.field_1079, class_124.field_1067));
    }

    /**
     * One hold tick: decrements tutma, stops the entity's navigation and motion, reapplies two
     * short effects and turns the player's view toward the entity. When tutma reaches 0 it
     * teleports the player, removes the entity and returns true.
     */
    private static boolean tutmaTik(class_3218 level, class_3222 player, ArazEntity araz, Durum d) {
        d.tutma--;
        araz.method_5942().method_6340();
        araz.method_18799(class_243.field_1353);
        // The 15- and 8-tick durations outlast a single tick, so reapplying them each tick keeps
        // both active until the hold ends.
        player.method_6092(new class_1293(class_1294.field_5909, 15, 10, false, false));
        player.method_6092(new class_1293(class_1294.field_5902, 8, 1, false, false));
        // Oyuncunun bakışını Araz'a çevir.
        double dx = araz.method_23317() - player.method_23317();
        double dz = araz.method_23321() - player.method_23321();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        // The look target is 4 blocks from the eye position along pitch 12 and the computed yaw.
        // The packet turns the client toward that point.
        class_243 bakisNoktasi = player.method_33571().method_1019(class_243.method_1030(12F, yaw).method_1021(4D));
        player.field_13987.method_14364(new class_2707(class_2183.class_2184.field_9851,
                bakisNoktasi.field_1352, bakisNoktasi.field_1351, bakisNoktasi.field_1350));
        // With TUTMA = 70 this fires once, 25 ticks into the hold.
        if (d.tutma == 45) {
            player.method_43496(class_2561.method_43471("araz.kalinti.bogaz")
                    .method_27695(class_124.field_1079, class_124.field_1067, class_124.field_1056));
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), Araz.MIRILTI_SESI, class_3419.field_15251, 1.2F, 0.45F);
        }
        if (d.tutma > 0) {
            return false;
        }
        // Sıçrama: bölgeden 300-549 blok uzağa, boş bir yüzeye ışınla.
        double aci = level.method_8409().method_43058() * Math.PI * 2.0;
        // nextInt(250) yields 0 to 249, so the distance is 300 to 549 blocks at a random angle
        // around the PortalKalintisi position, not around the player.
        int uzak = 300 + level.method_8409().method_43048(250);
        class_2338 m = PortalKalintisi.konum(level);
        int x = m.method_10263() + (int) (Math.cos(aci) * uzak);
        int z = m.method_10260() + (int) (Math.sin(aci) * uzak);
        // Loads the chunk holding x, z first (>> 4 turns block coordinates into chunk coordinates)
        // so the heightmap read below has data.
        level.method_8497(x >> 4, z >> 4);
        int y = level.method_8624(class_2902.class_2903.field_13197, x, z);
        class_2338 ayak = new class_2338(x, y, z);
        // Ölçülen yükseklik dolu olabilir; iki blokluk hava boşluğu aranır.
        for (; y < level.method_31600() - 2
                && (!level.method_8320(ayak).method_26215() || !level.method_8320(ayak.method_10084()).method_26215());
             y++, ayak = new class_2338(x, y, z)) {
        }
        ArazTracker.get(level.method_8503()).surgunIsaretle(player.method_5667());
        level.method_14199(class_2398.field_11233, player.method_23317(), player.method_23318() + 1, player.method_23321(), 60, 0.4, 1.0, 0.4, 0.2);
        // Lands one block above the found y, keeps the player's yaw and resets pitch to 0.
        player.method_14251(level, x + 0.5, y + 1, z + 0.5, player.method_36454(), 0F);
        player.method_6092(new class_1293(class_1294.field_5906, 20 * 10, 0, false, false));
        player.method_6092(new class_1293(class_1294.field_38092, 20 * 5, 0, false, false));
        level.method_43128(null, x + 0.5, y + 1, z + 0.5, Araz.GLITCH_SESI, class_3419.field_15251, 1.2F, 0.6F);
        level.method_14199(class_2398.field_23190, x + 0.5, y + 1.5, z + 0.5, 60, 0.5, 1.0, 0.5, 0.15);
        player.method_43496(class_2561.method_43471("araz.kalinti.birakti")
                .method_27695(class_124.field_1063, class_124.field_1056));
        // Gecikmeli kıkırdama.
        HauntManager.playLater(player, Araz.KIKIRDAMA_SESI, 30);
        // The entity is removed last; returning true drops the record.
        araz.vanishZorla();
        return true;
    }

    public static void unut(UUID player) {
        // Only the record goes; an already spawned entity is left as it is.
        DURUMLAR.remove(player);
    }
}
