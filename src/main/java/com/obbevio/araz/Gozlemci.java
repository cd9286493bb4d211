/*
 * Counts gameplay observations toward Araz's evolutions, rate-limited per player and per
 * observation. init registers block-use and sleep listeners, and tickPlayer must be called each
 * server tick per player for the animal and village checks. Every path funnels into gozle. gozle
 * skips players whose intro is unfinished and enforces the cooldown held in the shared static
 * BEKLEMELER map. It then adds one observation through ArazTracker and, when that unlocks an
 * evolution, sends a message and plays a sound. unut drops a player's cooldown entries.
 */
package com.obbevio.araz;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1646;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3481;

/**
 * Gözlem sistemi — Araz oyuncuyu izler.
 * Her gözlem, art arda sayılmaması için belli bir bekleme süresiyle kaydedilir.
 */
public final class Gozlemci {
    private Gozlemci() {}

    /** Aynı gözlemin art arda saydırılmaması için oyuncu+gözlem başına sıradaki izin verilen oyun tick'i. */
    private static final Map<String, Long> BEKLEMELER = new HashMap<>();

    /**
     * Base cooldowns are in game ticks (20 per second, so 600 is 30 seconds), later scaled by the
     * learning-speed setting in gozle.
     */
    private static final long KAPI_BEKLEME = 600;
    private static final long HAYVAN_BEKLEME = 1200;
    private static final long KOYLU_BEKLEME = 2400;
    private static final long UYKU_BEKLEME = 200;

    public static void init() {
        // Evolution Kırıcı: kapı / tuzak kapısı / çit kapısı ile etkileşim.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Only server-side player and level instances are observed, and only when method_7325
            // is false.
            if (player instanceof class_3222 sp && level instanceof class_3218 sl && !player.method_7325()) {
                class_2680 state = level.method_8320(hit.method_17777());
                if (state.method_26164(class_3481.field_15495) || state.method_26164(class_3481.field_15487)
                        || state.method_26164(class_3481.field_25147)) {
                    gozle(sl, sp, Evolution.BREAKER, KAPI_BEKLEME);
                }
            }
            // The same result is returned whether or not a door was observed, so the listener
            // never changes how the interaction resolves.
            return class_1269.field_5811;
        });

        // Evolution Müsallat: uyumaya çalışmak.
        EntitySleepEvents.START_SLEEPING.register((entity, sleepingPos) -> {
            if (entity instanceof class_3222 sp && sp.method_37908() instanceof class_3218 sl) {
                gozle(sl, sp, Evolution.POSSESSION, UYKU_BEKLEME);
            }
        });
    }

    /** Sunucu tick'inde oyuncu başına çağrılır: Sürü Sahibi + Kılık gözlemleri. */
    public static void tickPlayer(class_3218 level, class_3222 player) {
        // Only whether any matching animal exists within the player's box grown by 4 matters, not
        // how many; each must be alive and have method_6032 at least method_6063.
        boolean hayvanYaninda = !level.method_8390(class_1429.class,
                player.method_5829().method_1014(4.0),
                hayvan -> hayvan.method_5805() && hayvan.method_6032() >= hayvan.method_6063()).isEmpty();
        if (hayvanYaninda) {
            gozle(level, player, Evolution.HERD_MASTER, HAYVAN_BEKLEME);
        }
        if (koydeMi(level, player)) {
            gozle(level, player, Evolution.DISGUISE, KOYLU_BEKLEME);
        }
    }

    /** Oyuncunun 20 blok yakınında en az iki yaşayan köylü var mı. */
    public static boolean koydeMi(class_3218 level, class_3222 player) {
        // The box is grown by 20 on each axis, so its corners reach beyond 20 blocks in
        // straight-line distance.
        return level.method_8390(class_1646.class,
                player.method_5829().method_1014(20.0), class_1309::method_5805).size() >= 2;
    }

    private static void gozle(class_3218 level, class_3222 player, Evolution yetenek, long bekleme) {
        ArazTracker tracker = ArazTracker.get(level.method_8503());
        UUID id = player.method_5667();
        // Checked before the cooldown, so no cooldown entry is written while the intro is pending
        // and the first observation afterwards counts at once.
        if (!tracker.isIntroDone(id)) {
            return; // Intro tamamlanmadan evrim başlamaz.
        }
        // The "uuid:observation" key format is what unut's prefix match depends on.
        String anahtar = id + ":" + yetenek.observation();
        long simdi = level.method_8510();
        Long sonraki = BEKLEMELER.get(anahtar);
        // A missing entry means this observation was never counted for the player, so it passes.
        if (sonraki != null && simdi < sonraki) {
            return;
        }
        // Cooldown is base times 100 divided by ogrenmeHizi, never under 20 ticks: 600 at speed
        // 100 stays 600, at 200 becomes 300, at 50 becomes 1200. It is stored before counting, so
        // the window starts even when nothing unlocks.
        BEKLEMELER.put(anahtar, simdi + Math.max(20L, bekleme * 100L / ModConfig.get().ogrenmeHizi()));
        // A null result means this observation unlocked no evolution, so nothing is announced.
        Evolution acilan = tracker.gozlemEkle(id, yetenek.observation());
        if (acilan == null) {
            return;
        }
        // The key uses the unlocked evolution's name lowercased, for example
        // araz.evrim.herd_master for HERD_MASTER.
        player.method_43496(class_2561.method_43471("araz.evrim." + acilan.name().toLowerCase(Locale.ROOT))
                .method_27695(class_124.field_1079, class_124.field_1067));
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                Araz.GLITCH_SESI, class_3419.field_15251, 1.0F, 0.6F);
    }

    /** Oyuncunun bekleyen gözlem sayaçlarını temizler. */
    public static void unut(UUID player) {
        BEKLEMELER.keySet().removeIf(anahtar -> anahtar.startsWith(player + ":"));
    }
}
