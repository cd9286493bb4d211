/*
 * Holds the mod's settings as an immutable record read from and written to a JSON file with Gson,
 * and keeps the current instance in a static field returned by get(). load() fills missing keys of
 * older files through complete() and rewrites the file when anything was filled, while save()
 * completes, activates and writes new settings. The older settings are primitives; newer ones are
 * boxed so an absent key reads as null, and each accessor maps null to its default and clamps
 * numbers to a range before callers use them.
 */
package com.obbevio.araz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.obbevio.araz.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Mod ayarları – yapılandırma klasöründeki "araz.json"da saklanır. */
public record ModConfig(
        @SerializedName("musallatKrizi") boolean possessionCrisis,
        @SerializedName("hayvanEleGecirme") boolean animalPossession,
        @SerializedName("kilikDegistirme") boolean disguising,
        @SerializedName("blokKirma") boolean blockBreaking,
        @SerializedName("isikSondurme") boolean lightSnuffing,
        @SerializedName("sandikKaristirma") boolean chestShuffling,
        @SerializedName("uykuEngeli") boolean sleepBlocking,
        @SerializedName("gorulmeSessizligi") boolean sightingSilence,
        @SerializedName("karsilasmaAraligiCarpani") int encounterIntervalMultiplier,
        // daha yeni ayarlar (dosyada yoksa varsayılanlar sağlanır; bkz. complete())
        @SerializedName("gorunmeBeklemesiSaniye") Integer appearanceDelaySeconds,
        @SerializedName("fesatlikAraligiCarpani") Integer mischiefIntervalMultiplier,
        @SerializedName("dogalKarsilasmalar") Boolean naturalEncounters,
        @SerializedName("gunduzeKacGeceSonra") Integer daytimeAfterNights,
        @SerializedName("hafifMod") Boolean lightMode,
        @SerializedName("isikHassasiyeti") Boolean photosensitivity,
        @SerializedName("ogrenmeHiziCarpani") Integer learningSpeedMultiplier,
        @SerializedName("gucOlcekleme") Boolean powerScaling,
        @SerializedName("arazSesi") Boolean arazVoice,
        @SerializedName("replikler") Boolean voiceLines,
        @SerializedName("gerilimMuzigi") Boolean tensionMusic,
        @SerializedName("yaraticiCezasi") Boolean creativePunishment,
        @SerializedName("kalpAtisiSesi") Integer heartbeatVolume,
        @SerializedName("sanrilar") Boolean hallucinations,
        @SerializedName("hasarCarpani") Integer damagePercent) {

    /** Varsayılan görünme beklemesi, saniye (4 dakika). */
    public static final int DEFAULT_APPEARANCE_DELAY = 240;
    /** Varsayılan gündüz başlangıç gecesi. */
    public static final int DEFAULT_DAYTIME_NIGHT = 3;

    // Starts as defaults so get() returns usable settings before load() runs.
    private static ModConfig active = defaults();

    public static ModConfig get() {
        return active;
    }

    public static ModConfig defaults() {
        // Order follows the components: eight toggles on, encounter multiplier 100, 240 s delay,
        // mischief 100, natural encounters on, daytime night 3, light mode and photosensitivity
        // off, learning 100, the next five toggles on, heartbeat 100, hallucinations on, damage
        // 100.
        return new ModConfig(true, true, true, true, true, true, true, true, 100,
                DEFAULT_APPEARANCE_DELAY, 100, true, DEFAULT_DAYTIME_NIGHT,
                false, false, 100, true, true, true, true, true, 100, true, 100);
    }

    /** Aralıkları kısaltır/uzatır (en az %10). */
    public float applyInterval(float ticks) {
        // Clamped below at 10 so zero or negative values cannot shrink intervals to nothing: 1200
        // ticks at 50 gives 600, at 0 gives 120.
        int pct = Math.max(10, encounterIntervalMultiplier);
        return ticks * pct / 100.0F;
    }

    /** Fesatlık aralığını kısaltır/uzatır (dosyada yoksa %100). */
    public float applyToMischief(float ticks) {
        // Same scaling as applyInterval but with the mischief multiplier, which counts as 100 when
        // null.
        int pct = Math.max(10, mischiefMultiplier());
        return ticks * pct / 100.0F;
    }

    public int mischiefMultiplier() {
        return mischiefIntervalMultiplier == null ? 100 : mischiefIntervalMultiplier;
    }

    /** Görünme beklemesi tick cinsinden. */
    public int appearanceDelayTicks() {
        // Negative delays become 0; the default 240 seconds gives 4800 ticks at 20 ticks per
        // second.
        return Math.max(0, appearanceDelay()) * 20;
    }

    public int appearanceDelay() {
        return appearanceDelaySeconds == null ? DEFAULT_APPEARANCE_DELAY : appearanceDelaySeconds;
    }

    public boolean naturalEncountersEnabled() {
        // Null counts as enabled here, like most toggles; light mode and photosensitivity instead
        // treat null as off.
        return naturalEncounters == null || naturalEncounters;
    }

    /** Gündüze hangi gecede başlanır. */
    public int daytimeStartNight() {
        return daytimeAfterNights == null ? DEFAULT_DAYTIME_NIGHT : daytimeAfterNights;
    }

    public boolean lightModeEnabled() {
        // Null counts as off, matching the false that defaults() and complete() write.
        return lightMode != null && lightMode;
    }

    public boolean photosensitivityEnabled() {
        return photosensitivity != null && photosensitivity;
    }

    /** Öğrenme hızı yüzdesi (100 = normal). */
    public int learningSpeed() {
        // Floored at 10 with no upper bound; null means 100.
        return Math.max(10, learningSpeedMultiplier == null ? 100 : learningSpeedMultiplier);
    }

    public boolean powerScalingEnabled() {
        return powerScaling == null || powerScaling;
    }

    public boolean arazVoiceEnabled() {
        return arazVoice == null || arazVoice;
    }

    /** Kalp atışı sesinin çarpanı (0-1). */
    public float heartbeatVolumeFactor() {
        // Null means 100, then the value is clamped to 0..100: 150 gives 1.0, 40 gives 0.4, -5
        // gives 0.
        int pct = Math.max(0, Math.min(100, heartbeatVolume == null ? 100 : heartbeatVolume));
        return pct / 100.0F;
    }

    /** Kalp atışı yüzdesi (0-100). */
    public int heartbeatVolumePercent() {
        // Derived from the clamped factor, so it reports the value in effect rather than the
        // stored one.
        return Math.round(heartbeatVolumeFactor() * 100.0F);
    }

    public boolean hallucinationsEnabled() {
        return hallucinations == null || hallucinations;
    }

    /** Hasar çarpanı (1 = normal). */
    public float damageFactor() {
        return damagePercentValue() / 100.0F;
    }

    /** Hasar yüzdesinin ham değeri (0-300). */
    public int damagePercentValue() {
        // Null means 100; clamped to 0..300, so 250 gives a factor of 2.5 and 500 is treated as
        // 300.
        return Math.max(0, Math.min(300, damagePercent == null ? 100 : damagePercent));
    }

    public boolean creativePunishmentEnabled() {
        return creativePunishment == null || creativePunishment;
    }

    public boolean tensionMusicEnabled() {
        return tensionMusic == null || tensionMusic;
    }

    public boolean voiceLinesEnabled() {
        return voiceLines == null || voiceLines;
    }

    private static Path filePath() {
        return Platform.I.configDir().resolve("araz.json");
    }

    private static Gson gson() {
        // Builds a new pretty-printing Gson on each call, so the written file is indented.
        return new GsonBuilder().setPrettyPrinting().create();
    }

    /** Dosyadan yükler; yoksa varsayılan dosyayı yazar. Okunamazsa varsayılanlar geçerli olur. */
    public static void load() {
        Path path = filePath();
        try {
            if (Files.exists(path)) {
                // Gson returns null for an empty file, which falls through to the warning and the
                // defaults below.
                ModConfig loaded = gson().fromJson(Files.readString(path), ModConfig.class);
                if (loaded != null) {
                    active = complete(loaded);
                    // Reference comparison works because complete() returns the very same instance
                    // when nothing was missing.
                    if (active != loaded) {
                        // Yeni eklenen ayarlar dosyaya da yazılsın.
                        Files.writeString(path, gson().toJson(active));
                    }
                    return;
                }
                Araz.LOGGER.warn("Could not read araz.json, using defaults.");
            } else {
                // A first run writes the defaults file; control then reaches the reset to defaults
                // below.
                Files.writeString(path, gson().toJson(defaults()));
            }
        } catch (IOException | JsonParseException e) {
            // Read, parse or rewrite failures all end in defaults, so a failed rewrite replaces
            // settings that were already parsed.
            Araz.LOGGER.warn("Could not read araz.json, using defaults.", e);
        }
        active = defaults();
    }

    /** Ayarları etkin hâle getirir ve dosyaya yazar. */
    public static void save(ModConfig updated) {
        // Activated before writing, so a failed write still leaves the new settings in use for
        // this session.
        active = complete(updated);
        try {
            Files.writeString(filePath(), gson().toJson(active));
        } catch (IOException e) {
            Araz.LOGGER.warn("Could not write araz.json (settings remain in effect in memory).", e);
        }
    }

    /** Daha yeni alanlar dosyada yoksa (null) varsayılanla doldurulur. */
    private static ModConfig complete(ModConfig c) {
        // Only the boxed newer keys are checked; primitive ones can never be null and are copied
        // unchanged below.
        if (c.appearanceDelaySeconds != null && c.mischiefIntervalMultiplier != null
                && c.naturalEncounters != null && c.daytimeAfterNights != null
                && c.lightMode != null && c.photosensitivity != null
                && c.learningSpeedMultiplier != null && c.powerScaling != null
                && c.arazVoice != null && c.voiceLines != null && c.tensionMusic != null
                && c.creativePunishment != null && c.heartbeatVolume != null
                && c.hallucinations != null && c.damagePercent != null) {
            return c;
        }
        // Fills each null with the value defaults() uses, e.g. an old file missing the damage and
        // heartbeat keys gets 100 for both.
        return new ModConfig(c.possessionCrisis, c.animalPossession, c.disguising,
                c.blockBreaking, c.lightSnuffing, c.chestShuffling, c.sleepBlocking,
                c.sightingSilence, c.encounterIntervalMultiplier,
                c.appearanceDelaySeconds == null ? DEFAULT_APPEARANCE_DELAY : c.appearanceDelaySeconds,
                c.mischiefIntervalMultiplier == null ? 100 : c.mischiefIntervalMultiplier,
                c.naturalEncounters == null ? Boolean.TRUE : c.naturalEncounters,
                c.daytimeAfterNights == null ? DEFAULT_DAYTIME_NIGHT : c.daytimeAfterNights,
                c.lightMode == null ? Boolean.FALSE : c.lightMode,
                c.photosensitivity == null ? Boolean.FALSE : c.photosensitivity,
                c.learningSpeedMultiplier == null ? 100 : c.learningSpeedMultiplier,
                c.powerScaling == null ? Boolean.TRUE : c.powerScaling,
                c.arazVoice == null ? Boolean.TRUE : c.arazVoice,
                c.voiceLines == null ? Boolean.TRUE : c.voiceLines,
                c.tensionMusic == null ? Boolean.TRUE : c.tensionMusic,
                c.creativePunishment == null ? Boolean.TRUE : c.creativePunishment,
                c.heartbeatVolume == null ? 100 : c.heartbeatVolume,
                c.hallucinations == null ? Boolean.TRUE : c.hallucinations,
                c.damagePercent == null ? 100 : c.damagePercent);
    }

}
