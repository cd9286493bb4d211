/*
 * Keeps the world's persistent state as one SavedData object stored on the overworld. It holds
 * intro completion, lesson and night counts, slain and banished players, read records, ruin and
 * camp progress, hints, last-seen times, and one shared map of observation and memory counters per
 * player. Callers get the single instance through get and then use the query and mark methods.
 * Most mutators call setDirty only when the state really changes, so the storage writes the object
 * back on the next save. CODEC loads and saves it, and TYPE creates an empty instance when nothing
 * is stored.
 */
package com.obbevio.araz;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Dünya için kalıcı durum: oyuncu başına giriş, kayıtlar, geceler,
 * gözlem sayaçları ve kalıntı/sığınak bilgileri.
 */
public class ArazTracker extends SavedData {

    /**
     * Players who finished the intro. This is the only field the codec requires when loading;
     * every other field has a default.
     */
    private final Set<UUID> introDone;
    /**
     * Lesson count per player. A missing entry reads as 0.
     */
    private final Map<UUID, Integer> lessons;
    /**
     * Players marked slain. Only markSlain and clearSlain change it, and each marks dirty only
     * when membership actually changes.
     */
    private final Set<UUID> slain;
    /** Oyuncu başına gözlem ve anı sayaçları. */
    private final Map<UUID, Map<String, Integer>> observations;
    /** Oyuncu başına, dosyasının bulunduğu toplam sayı (1-5). */
    public static final int RECORD_COUNT = 5;
    /** Hangi dosyaları okuduğu. */
    private final Map<UUID, Set<Integer>> records;
    /** Kalıntı kuruldu mu. */
    private boolean ruinBuilt;
    /** Kalıntıya varanlar. */
    private final Set<UUID> ruinArrivals;
    /** Sığınak kuruldu mu. */
    private boolean campBuilt;
    /** Sığınağa varanlar. */
    private final Set<UUID> campArrivals;
    /** İpucu alanlar. */
    private final Set<UUID> hintRecipients;
    /** Oyuncu başına sayılan geceler. */
    private final Map<UUID, Integer> nights;
    /** Oyuncu başına son sayılan gece. */
    private final Map<UUID, Long> lastNight;
    /** Sığınağın konumu. */
    private long campPos;
    /** Sürgün edilen oyuncular. */
    private final Set<UUID> banished;
    /** Son görülme zamanları. */
    private final Map<UUID, Long> lastSeen;
    /** Kalıntı özü verildi mi. */
    private boolean ruinEssence;

    /** Sığınak konumu yokken kullanılan değer. */
    private static final long NO_POSITION = Long.MIN_VALUE;

    /**
     * The parameters arrive in the same order as the codec's group fields, because apply passes
     * them by position to this constructor. The two orders must stay aligned.
     */
    private ArazTracker(List<UUID> introDone, Map<UUID, Integer> lessons,
                         List<UUID> slain,
                         Map<UUID, Map<String, Integer>> observations,
                         Map<UUID, List<Integer>> records,
                         boolean ruinBuilt, List<UUID> ruinArrivals,
                         boolean campBuilt, List<UUID> campArrivals,
                         List<UUID> hintRecipients,
                         Map<UUID, Integer> nights, Map<UUID, Long> lastNight,
                         long campPos, List<UUID> banished, Map<UUID, Long> lastSeen,
                         boolean ruinEssence) {
        // Every collection is copied into a mutable HashSet or HashMap. The TYPE factory passes
        // immutable inputs such as List.of() and Map.of(), and the mark and counter methods change
        // these collections in place.
        this.introDone = new HashSet<>(introDone);
        this.lessons = new HashMap<>(lessons);
        this.slain = new HashSet<>(slain);
        this.observations = new HashMap<>();
        // Each player's counter map is copied as well, so it is mutable too. The records lists
        // become sets, which drops duplicate numbers.
        observations.forEach((k, v) -> this.observations.put(k, new HashMap<>(v)));
        this.records = new HashMap<>();
        records.forEach((k, v) -> this.records.put(k, new HashSet<>(v)));
        this.ruinBuilt = ruinBuilt;
        this.ruinArrivals = new HashSet<>(ruinArrivals);
        this.campBuilt = campBuilt;
        this.campArrivals = new HashSet<>(campArrivals);
        this.hintRecipients = new HashSet<>(hintRecipients);
        this.nights = new HashMap<>(nights);
        this.lastNight = new HashMap<>(lastNight);
        this.campPos = campPos;
        this.banished = new HashSet<>(banished);
        this.lastSeen = new HashMap<>(lastSeen);
        this.ruinEssence = ruinEssence;
    }

    /**
     * Sets are written as lists, and record sets as integer lists; each getter builds a fresh
     * collection. Optional fields that are missing load as empty collections, false or
     * NO_POSITION, so a save without a given key still decodes.
     */
    public static final Codec<ArazTracker> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        UUIDUtil.CODEC.listOf().fieldOf("intro_done").forGetter(t -> new ArrayList<>(t.introDone)),
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.INT).optionalFieldOf("dersler", Map.of()).forGetter(t -> t.lessons),
        UUIDUtil.CODEC.listOf().optionalFieldOf("slain", List.of()).forGetter(t -> new ArrayList<>(t.slain)),
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.unboundedMap(Codec.STRING, Codec.INT)).optionalFieldOf("gozlemler", Map.of()).forGetter(t -> t.observations),
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.INT.listOf()).optionalFieldOf("kayitlar", Map.of()).forGetter(t -> { var m = new HashMap<UUID, List<Integer>>(); t.records.forEach((k, v) -> m.put(k, new ArrayList<>(v))); return m; }),
        Codec.BOOL.optionalFieldOf("kalinti_kuruldu", false).forGetter(t -> t.ruinBuilt),
        UUIDUtil.CODEC.listOf().optionalFieldOf("kalintiya_varanlar", List.of()).forGetter(t -> new ArrayList<>(t.ruinArrivals)),
        Codec.BOOL.optionalFieldOf("kamp_kuruldu", false).forGetter(t -> t.campBuilt),
        UUIDUtil.CODEC.listOf().optionalFieldOf("kampa_varanlar", List.of()).forGetter(t -> new ArrayList<>(t.campArrivals)),
        UUIDUtil.CODEC.listOf().optionalFieldOf("ipucu_alanlar", List.of()).forGetter(t -> new ArrayList<>(t.hintRecipients)),
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.INT).optionalFieldOf("geceler", Map.of()).forGetter(t -> t.nights),
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG).optionalFieldOf("son_gece", Map.of()).forGetter(t -> t.lastNight),
        Codec.LONG.optionalFieldOf("kamp_konumu", NO_POSITION).forGetter(t -> t.campPos),
        UUIDUtil.CODEC.listOf().optionalFieldOf("surgun_edilenler", List.of()).forGetter(t -> new ArrayList<>(t.banished)),
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG).optionalFieldOf("son_gorulme", Map.of()).forGetter(t -> t.lastSeen),
        Codec.BOOL.optionalFieldOf("kalinti_ozu", false).forGetter(t -> t.ruinEssence)
    ).apply(instance, ArazTracker::new));

    /**
     * Registers the data under the mod's "tracker" id. The factory builds an empty tracker with no
     * camp position and nothing built, and CODEC handles reading and writing.
     */
    public static final SavedDataType<ArazTracker> TYPE = new SavedDataType<>(Araz.id("tracker"),
        () -> new ArazTracker(new ArrayList<>(), new HashMap<>(), new ArrayList<>(), Map.of(), Map.of(), false, List.of(), false, List.of(), List.of(), Map.of(), Map.of(), NO_POSITION, List.of(), Map.of(), false),
        CODEC, DataFixTypes.LEVEL);

    /**
     * Memory keys live in the same per-player observations map as the observation counters. Their
     * shared "_ani" prefix lets withPrefix and removeWithPrefix select or clear them together.
     */
    public static final String MEMORY_DEATHS = "_ani_olum";
    public static final String MEMORY_RETURNS = "_ani_donus";
    public static final String MEMORY_SUMMONS = "_ani_cagri";
    public static final String MEMORY_LAST_EVENT = "_ani_son_olay";
    public static final String MEMORY_LAST_EVENT_MINUTE = "_ani_son_olay_dk";

    /**
     * Returns the overworld's stored tracker, creating an empty one through TYPE on first access.
     * Callers in any dimension therefore reach the same instance.
     */
    public static ArazTracker get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean isIntroDone(UUID player) {
        return introDone.contains(player);
    }

    /**
     * Returns true only on the first call for a player, so the caller can run the intro once;
     * later calls change nothing.
     */
    public boolean markIntroDone(UUID player) {
        if (introDone.add(player)) {
            setDirty();
            return true;
        }
        return false;
    }

    public int lessons(UUID player) {
        return lessons.getOrDefault(player, 0);
    }

    /**
     * Always marks dirty, including for a new player whose count goes from absent to 1.
     */
    public void addLesson(UUID player) {
        lessons.merge(player, 1, Integer::sum);
        setDirty();
    }

    public boolean isSlain(UUID player) {
        return slain.contains(player);
    }

    public void markSlain(UUID player) {
        if (slain.add(player)) {
            setDirty();
        }
    }

    public void clearSlain(UUID player) {
        if (slain.remove(player)) {
            setDirty();
        }
    }

    /** Okuduğu dosyalar. */
    public Set<Integer> readRecords(UUID player) {
        // Returns an immutable copy, so callers cannot change the stored set. An unknown player
        // yields an empty set.
        return Set.copyOf(records.getOrDefault(player, Set.of()));
    }

    /**
     * Henüz okumadığı rastgele bir dosyayı açar.
     * 0 dönerse dosya kalmamıştır.
     */
    public int readRecord(UUID player, RandomSource random) {
        // Creates the player's set on first use, so the add below updates the stored map directly.
        Set<Integer> mine = records.computeIfAbsent(player, k -> new HashSet<>());
        List<Integer> unread = new ArrayList<>();
        // Collects the record numbers from 1 to RECORD_COUNT that are not yet read. For example,
        // with {2, 4} read, the list is [1, 3, 5].
        for (int i = 1; i <= RECORD_COUNT; i++) {
            if (!mine.contains(i)) {
                unread.add(i);
            }
        }
        // When all records are read there is nothing to pick, so 0 signals that none remain, and
        // nothing is marked dirty.
        if (unread.isEmpty()) {
            return 0;
        }
        // Picks a uniform index into the unread list. With [1, 3, 5], nextInt(3) returning 1
        // selects record 3, which is then stored.
        int chosen = unread.get(random.nextInt(unread.size()));
        mine.add(chosen);
        setDirty();
        return chosen;
    }

    public boolean storyComplete(UUID player) {
        // Compares the number of read record numbers with RECORD_COUNT. An unknown player counts
        // as zero.
        return records.getOrDefault(player, Set.of()).size() >= RECORD_COUNT;
    }

    public boolean ruinBuilt() {
        return ruinBuilt;
    }

    public void markRuinBuilt() {
        if (!ruinBuilt) {
            ruinBuilt = true;
            setDirty();
        }
    }

    public boolean reachedRuin(UUID player) {
        return ruinArrivals.contains(player);
    }

    public void markRuinArrival(UUID player) {
        if (ruinArrivals.add(player)) {
            setDirty();
        }
    }

    public boolean campBuilt() {
        return campBuilt;
    }

    public void markCampBuilt() {
        if (!campBuilt) {
            campBuilt = true;
            setDirty();
        }
    }

    public boolean reachedCamp(UUID player) {
        return campArrivals.contains(player);
    }

    public void markCampArrival(UUID player) {
        if (campArrivals.add(player)) {
            setDirty();
        }
    }

    public boolean hintReceived(UUID player) {
        return hintRecipients.contains(player);
    }

    public void markHint(UUID player) {
        if (hintRecipients.add(player)) {
            setDirty();
        }
    }

    public int nights(UUID player) {
        return nights.getOrDefault(player, 0);
    }

    /** Aynı geceyi bir kez sayar; aynı oyuncu aynı gecede tekrar dokunsa da artmaz. */
    public void countNight(UUID player, long nightNumber) {
        Long last = lastNight.get(player);
        // last is a Long compared with a primitive long, so it is unboxed and compared by value.
        // Any change of night number counts once: calls with nights 7, 7, 8 add 2.
        if (last == null || last != nightNumber) {
            lastNight.put(player, nightNumber);
            nights.merge(player, 1, Integer::sum);
            setDirty();
        }
    }

    public boolean hasCampPos() {
        // Compares with NO_POSITION, the value the codec and the factory use when no camp has been
        // saved.
        return campPos != NO_POSITION;
    }

    /**
     * Decodes the packed long. Check hasCampPos first, because without a saved camp this decodes
     * the sentinel as an ordinary position.
     */
    public BlockPos campPos() {
        return BlockPos.of(campPos);
    }

    /**
     * Stores the position packed into one long and always marks dirty, even when the position is
     * unchanged.
     */
    public void saveCampPos(BlockPos pos) {
        campPos = pos.asLong();
        setDirty();
    }

    /** İpucu alanların listesini sıfırlar. */
    public void resetHints() {
        // The set is cleared only when it is non-empty, so an empty reset does not mark dirty.
        if (!hintRecipients.isEmpty()) {
            hintRecipients.clear();
            setDirty();
        }
    }

    public void markBanished(UUID player) {
        if (banished.add(player)) {
            setDirty();
        }
    }

    public boolean isBanished(UUID player) {
        return banished.contains(player);
    }

    /** Son görülme zamanı (saniye). */
    public long lastSeen(UUID player) {
        // Returns 0 for a player who was never written; writeLastSeen stores whatever value the
        // caller passes.
        return lastSeen.getOrDefault(player, 0L);
    }

    public void writeLastSeen(UUID player, long epochSeconds) {
        lastSeen.put(player, epochSeconds);
        setDirty();
    }

    public boolean ruinEssenceGiven() {
        return ruinEssence;
    }

    public void markRuinEssence() {
        if (!ruinEssence) {
            ruinEssence = true;
            setDirty();
        }
    }

    /** Bir sayaca doğrudan değer yazar. */
    public void writeCustomCounter(UUID player, String key, int value) {
        // put returns the previous Integer, and the check below compares it with the new int by
        // value after unboxing.
        Integer previous = observations
            .computeIfAbsent(player, k -> new HashMap<>())
            .put(key, value);
        // Yalnız değer gerçekten değiştiğinde kirli işaretle.
        if (previous == null || previous != value) {
            setDirty();
        }
    }

    public boolean hasCustom(UUID player, String key) {
        return observations.getOrDefault(player, Map.of()).containsKey(key);
    }

    /** Bu önekle başlayan sayaçları döndürür. */
    public Map<String, Integer> withPrefix(UUID player, String prefix) {
        Map<String, Integer> result = new HashMap<>();
        // Builds a new map of the matching entries, so changing the result leaves the stored
        // counters alone. An empty prefix matches every key.
        observations.getOrDefault(player, Map.of()).forEach((k, v) -> {
            if (k.startsWith(prefix)) {
                result.put(k, v);
            }
        });
        return result;
    }

    /** Bir anahtarı tek başına söker al. */
    public void removeKey(UUID player, String key) {
        var mine = observations.get(player);
        // remove returns null when the key was absent, so dirty is set only when a key was really
        // removed.
        if (mine != null && mine.remove(key) != null) {
            setDirty();
        }
    }

    /** Önekle başlayan sayaçları siler. */
    public void removeWithPrefix(UUID player, String prefix) {
        var mine = observations.get(player);
        // removeIf reports whether anything was removed, and that decides the dirty mark. A player
        // without a map is left untouched.
        if (mine != null && mine.keySet().removeIf(k -> k.startsWith(prefix))) {
            setDirty();
        }
    }

    /**
     * Bir anı sayacını artırır; son olayı ve o anki dakikayı yazar.
     */
    public void addMemory(UUID player, String counter, int event) {
        Map<String, Integer> mine = observations.computeIfAbsent(player, k -> new HashMap<>());
        // Increments the named memory counter, then overwrites the last event code and its minute
        // stamp, so only the latest event is kept.
        mine.merge(counter, 1, Integer::sum);
        mine.put(MEMORY_LAST_EVENT, event);
        // The stamp is wall-clock milliseconds divided by 60000, giving whole minutes since the
        // Unix epoch cast to int. It follows real time, not game time.
        mine.put(MEMORY_LAST_EVENT_MINUTE, (int) (System.currentTimeMillis() / 60000L));
        setDirty();
    }

    /** Bir gözlem sayacını döndürür. */
    public int observation(UUID player, String key) {
        return observations.getOrDefault(player, Map.of()).getOrDefault(key, 0);
    }

    /**
     * {@code key} gözlemini bir artırır. Sayaç yeteneğin eşiğine tam ulaştıysa
     * yeteneği, aksi hâlde {@code null} döndürür.
     */
    public Evolution addObservation(UUID player, String key) {
        // Keys with no matching Evolution are not counted at all.
        Evolution ability = Evolution.fromObservation(key);
        if (ability == null) {
            return null;
        }
        Map<String, Integer> mine = observations.computeIfAbsent(player, k -> new HashMap<>());
        int before = mine.getOrDefault(key, 0);
        mine.put(key, before + 1);
        setDirty();
        // Returns the ability only on the increment that exactly reaches the threshold. With
        // effectiveRequired 3, counts 1 and 2 return null, 3 returns the ability, and 4 and later
        // return null again.
        return before + 1 == ability.effectiveRequired() ? ability : null;
    }

    /**
     * Yetenek açık mı: Kanlı Ay sırasında her zaman, aksi hâlde gözlem sayacına göre.
     */
    public boolean ability(UUID player, Evolution ability) {
        // An active Blood Moon for this player unlocks every ability regardless of counts.
        // Otherwise the Evolution decides from the stored counter for its observation key.
        return BloodMoon.active(player) || ability.unlocked(observation(player, ability.observation()));
    }
}
