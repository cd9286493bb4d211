/*
 * Runs one hunt by the stalker entity against its victim player, one game tick at a time. tick()
 * checks three modes in order and runs only the first that is active: the totem execution scene,
 * the wardrobe drag, or a timed search. If none is active, it runs the chase, which handles
 * pouncing, barrier breaking, tunnelling, exit interception and melee strikes. The search visits
 * remembered hiding spots, wardrobes, house rooms, paintings and carpets, and turns aside for
 * thrown items, noises and ringing bells. Many fields carry state from tick to tick and are reset
 * in start() and beginSearch(). Each victim's learned exits, spots and tricks live in the tracker
 * under prefixed string keys. The hunt ends through stalker.vanish().
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class StrikeGoal extends Goal {

    /** İnfaz sahnesinin tick cinsinden uzunluğu. */
    private static final int EXECUTION_DURATION = 95;
    /**
     * Distance in blocks at which placeAt stands the stalker from the victim, both when the
     * execution begins and when the victim closes in during it.
     */
    private static final double EXECUTION_DISTANCE = 4.5;
    /**
     * During the execution, if the victim comes closer than this, tickExecution moves the stalker
     * back out to EXECUTION_DISTANCE.
     */
    private static final double MIN_CINEMATIC_DISTANCE = 3.0;

    /**
     * The entity that owns this goal. All movement, sensing, animation and vanishing go through
     * it.
     */
    private final ArazEntity stalker;
    /**
     * Hits landed in this hunt. When it reaches maxStrikes, the stalker vanishes after the strike.
     */
    private int strikes;
    /**
     * Drawn from the profile in start(). It falls back to 1 when there is no profile.
     */
    private int maxStrikes;
    /**
     * Ticks spent outside the execution and the drag. It is incremented before the search branch,
     * so it also grows while searching. It is compared to patience(), gates learnHouse every 100
     * ticks and barrier breaking every 40 ticks, and onFound lowers it.
     */
    private int huntTicks;
    /**
     * -1 means there is no previous sample yet. Both tickStudy and the stuck-below check require a
     * value of at least 0.
     */
    private double prevDistSqr = -1D;
    /**
     * Grows while the victim stays two or more blocks higher and the distance does not shrink.
     * Otherwise it decays by 2 per tick.
     */
    private int stuckTicks;
    /**
     * Countdown of the ambush pause. While it is above zero, the chase stands still, and when it
     * hits 0 a single leap may follow.
     */
    private int lurkTicks;
    /**
     * Ticks until another leap is allowed. leapAt sets it to 70, and the ambush cannot start while
     * it is positive.
     */
    private int leapCooldown;
    /**
     * Ticks until the next melee hit. A hit sets 14 and endDrag sets 20.
     */
    private int strikeCooldown;
    /**
     * Ticks since beginExecution. It is mirrored to the entity through setExecutionTicks and
     * compared against the EXECUTION_* timeline constants.
     */
    private int executionElapsed;
    /**
     * While true, tick() hands the whole tick to tickExecution. stop() clears it together with the
     * held item and the victim lock.
     */
    private boolean executing;
    /**
     * The floating totem item shown during the execution. It is created at EXECUTION_TOTEM_AT,
     * discarded at the pulverize step, and also discarded by stop().
     */
    private net.minecraft.world.entity.item.ItemEntity totemItem;
    /** Kalan arama süresi. */
    private int searchTicks;
    /**
     * The point the search walks toward. beginSearch sets it, and so does each check* method, each
     * distraction and each noise that is followed.
     */
    private Vec3 searchTarget;
    /** Ulaşılan noktada durup etrafa bakınma süresi. */
    private int lookAroundTicks;
    /** Aramayı sonsuza kadar sürdürmemek için toplam hedefe yürüme süresi. */
    private int walkTicks;
    /**
     * A random point about six blocks around the stalker, used while looking around. Setting it to
     * null forces a new pick on the next look-around tick.
     */
    private Vec3 lookPoint;
    /** Arama sırasında kaç kez bir sesin peşine takıldı. */
    private int noiseFollows;
    /** "Nerdesin?" sesi (kurban duyar) aramada yalnızca bir kez. */
    private boolean saidWhereAreYou;
    /**
     * Bu erişimde yalnızca bu zamandan sonraki sesleri dinler. Kurbanın
     * aramadan önceki koşu/dövme sesleri peşine düşürmesin diye.
     */
    private long noiseThreshold;
    /** Son görülme noktası; yer bilinmiyorken hedef olarak kullanılır. */
    private Vec3 lastSeen;
    /** Sık saklanış d\u00f6ng\u00fcs\u00fcn\u00fc kırar: bir saklanıştan sonra soluksuz. */
    private int hideCooldown;
    /** Yol-kaybı tespiti: yolu olmayan/yürüyemeyen avcıyı ışınla kurtar. */
    private int noPathTicks;
    /**
     * Position sampled every 20 ticks by checkPathLoss to measure how far the stalker walked. null
     * makes the next sample count as progress.
     */
    private Vec3 measuredPos;
    /**
     * Result of the last chase walkTo call. checkPathLoss treats a found path plus enough walking
     * as progress.
     */
    private boolean lastPathFound = true;

    /** Ne kadar süre görünmezsen avcı seni "nerede olduğunu bilmiyor" sayar. */
    private int unseenTicks;
    /** Bu süre boyunca kurbanın yeri kesin bilinir. */
    private int certainTicks;
    /**
     * When false, the chase heads to lastSeen instead of the victim, and wardrobe approach,
     * tunnelling and path-loss checks are skipped.
     */
    private boolean knowsWhere = true;

    /** Fırlatılan eşyalar: id → son uçuş konumu. */
    private final java.util.Map<Integer, Vec3> flying = new java.util.HashMap<>();
    /** Zemine inmiş ya da aramadan önce zaten bilinen eşyalar. */
    private final Set<Integer> landed = new HashSet<>();
    /** Aramada peşine düşülen dikkat dağıtıcı sayısı. */
    private int distractions;
    /** Zil çaldıktan sonra bir süre sağır. */
    private long bellDeafUntil;
    /** Yırtılmak üzere hedeflenen tablo; yoksa -1. */
    private int paintingId = -1;
    /**
     * Set on the first call in each search, even when no painting is targeted, so the painting
     * scan runs at most once per search. beginSearch clears it.
     */
    private boolean paintingsChecked;
    /**
     * Same once-per-search latch for the carpet sweep.
     */
    private boolean carpetsChecked;

    /**
     * Prefix of exit keys in the tracker. A full key looks like "_c:10,64,-3", and exitOf parses
     * it back into a position.
     */
    static final String EXIT_PREFIX = "_c:";
    /** Çıkışı kesme kararı her temas başına bir kez verilsin diye. */
    private boolean interceptDecided;

    /**
     * Per-victim flag key. Its presence means the house-learning message has already been sent to
     * this victim.
     */
    private static final String TRICK_HOUSE = "_n:ev";
    /**
     * Cap on remembered exits per victim. rememberExit evicts the least-used exit before adding
     * one past this count.
     */
    private static final int MAX_EXITS = 6;

    public StrikeGoal(ArazEntity stalker) {
        this.stalker = stalker;
        // Claiming MOVE and LOOK keeps the goal selector from running other goals that need
        // movement or head control at the same time.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Every 100 ticks, asks HouseMap.learn to record the stalker's position in the victim's house.
     * The message is sent only if learn returns true and the victim has no TRICK_HOUSE counter
     * yet, so it appears at most once per victim.
     */
    private void learnHouse(ServerPlayer victim) {
        if (huntTicks % 100 != 0 || !(stalker.level() instanceof ServerLevel level)
                || !HouseMap.learn(level, victim.getUUID(), stalker.blockPosition())) {
            return;
        }
        var tracker = ArazTracker.get(level.getServer());
        if (!tracker.hasCustom(victim.getUUID(), TRICK_HOUSE)) {
            tracker.writeCustomCounter(victim.getUUID(), TRICK_HOUSE, 1);
            victim.sendSystemMessage(Component.translatable("araz.ev_ogreniyor")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
    }

    /**
     * Chooses the next room to sweep during a search, at most three per search. Only rooms within
     * 40 blocks are considered, excluding the room the stalker stands in. The chosen room is
     * marked searched in the HouseMap, and its centre becomes the search target.
     */
    private boolean checkHouseRooms(ServerPlayer victim) {
        if (roomsVisited.size() >= 3
                || !(stalker.level() instanceof ServerLevel level)
                || !HouseMap.atHome(level, victim.getUUID(), stalker.blockPosition())) {
            return false;
        }
        HouseMap.Room best = null;
        // The score can be negative, for example an unchanged, often-searched room far away, so
        // the search starts from the lowest double. That way any eligible room can win.
        double bestScore = -Double.MAX_VALUE;
        BlockPos seen = lastSeen != null ? BlockPos.containing(lastSeen) : null;
        for (var r : HouseMap.rooms(level, victim.getUUID())) {
            if (roomsVisited.contains(r.id()) || r.contains(stalker.blockPosition())) {
                continue;
            }
            double dist = Math.sqrt(r.centre().distanceToSqr(stalker.position()));
            if (dist > 40) {
                continue;
            }
            // Sezgisel saklanma puanı: saklanılmış, değişmiş ve kurbanın son
            // görüldüğü odalar öne çıkar; aranmış ve uzak olanlar geriler.
            double score = r.hides() * 3.0 + (r.changed() ? 4.0 : 0) + (seen != null && r.contains(seen) ? 2.0 : 0)
                    - r.searched() * 0.3 - dist / 16.0 + stalker.getRandom().nextDouble();
            if (score > bestScore) {
                bestScore = score;
                best = r;
            }
        }
        if (best == null) {
            return false;
        }
        roomsVisited.add(best.id());
        HouseMap.markSearched(level, victim.getUUID(), best);
        searchTarget = best.centre();
        lookAroundTicks = 0;
        walkTicks = 0;
        // Extends the remaining search so the walk to the room and the look-around that follows
        // both fit. Any longer remaining time is kept.
        searchTicks = Math.max(searchTicks, 240);
        return true;
    }

    private static final String TRICK_PAINTING = "_n:tablo";

    /**
     * Matches by registry path only, so any entity type whose path is "painting" counts, whatever
     * its namespace.
     */
    private static boolean isPainting(Entity e) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals("painting");
    }

    /**
     * Room ids already chosen in this search. checkHouseRooms stops after three. Cleared by
     * beginSearch.
     */
    private final Set<Integer> roomsVisited = new HashSet<>();
    /**
     * Wardrobe picked by checkWardrobes. While it is set, tickSearch gives openWardrobe the first
     * chance each tick.
     */
    private BlockPos wardrobeTarget;
    /**
     * Wardrobes already considered in this search, including the ones passed over by the coin
     * toss. It stops checkWardrobes after two.
     */
    private final Set<BlockPos> wardrobesOpened = new HashSet<>();

    private static final String TRICK_CARPET = "_n:hali";
    /**
     * Size of the hiding-spot notebook. When it is full, rememberHidingSpot compacts it.
     */
    private static final int MAX_SPOTS = 8;

    /** Kurbanın tablo arkasına ya da halı altına saklanma hünerini öğrenir. */
    private void learnTricks(ServerLevel level, ServerPlayer victim) {
        var tracker = ArazTracker.get(level.getServer());
        if (!tracker.hasCustom(victim.getUUID(), TRICK_PAINTING)
                && !level.getEntities(victim, victim.getBoundingBox().inflate(2.5), StrikeGoal::isPainting)
                        .isEmpty()) {
            tracker.writeCustomCounter(victim.getUUID(), TRICK_PAINTING, 1);
        }
        if (!tracker.hasCustom(victim.getUUID(), TRICK_CARPET)) {
            BlockPos feet = victim.blockPosition();
            for (int up = 1; up <= 3; up++) {
                if (level.getBlockState(feet.above(up)).is(BlockTags.WOOL_CARPETS)) {
                    tracker.writeCustomCounter(victim.getUUID(), TRICK_CARPET, 1);
                    break;
                }
            }
        }
    }

    /** Tabloları/halıları koparmaya izin var mı. */
    private boolean mayWreck(ServerLevel level) {
        // All three must hold: block breaking enabled, light mode off, and the world's
        // mob-griefing rule allowing it.
        return ModConfig.get().blockBreaking() && !ModConfig.get().lightModeEnabled()
                && Compat.mobGriefing(level);
    }

    /**
     * Runs once per search. It requires wrecking to be allowed and the victim to have used the
     * painting trick before. It targets the nearest painting within 12 blocks that is at least 1.5
     * blocks tall and 1.5 blocks wide along X or Z. The painting's position becomes the walk
     * target, and the search is extended to at least 220 ticks.
     */
    private boolean checkPaintings(ServerPlayer victim) {
        if (paintingsChecked || !(stalker.level() instanceof ServerLevel level)) {
            return false;
        }
        // Latched before the config and trick checks, so a failed attempt still uses up this
        // search's painting scan.
        paintingsChecked = true;
        if (!mayWreck(level)
                || !ArazTracker.get(level.getServer()).hasCustom(victim.getUUID(), TRICK_PAINTING)) {
            return false;
        }
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.getEntities(stalker, stalker.getBoundingBox().inflate(12), StrikeGoal::isPainting)) {
            var box = e.getBoundingBox();
            // A 2x2 painting passes. A 1x2 painting fails, because its tall side is 2 but its
            // widest horizontal side is only 1.
            if (box.getYsize() < 1.5 || Math.max(box.getXsize(), box.getZsize()) < 1.5) {
                continue;
            }
            double d = e.distanceToSqr(stalker);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        if (best == null) {
            return false;
        }
        paintingId = best.getId();
        searchTarget = best.position();
        lookAroundTicks = 0;
        walkTicks = 0;
        searchTicks = Math.max(searchTicks, 220);
        return true;
    }

    /** Tabloyu yırtıp eşya olarak düşürür. Tablo artık yoksa false döner. */
    private boolean tearPainting() {
        Entity e = stalker.level().getEntity(paintingId);
        if (e == null || !e.isAlive() || !(stalker.level() instanceof ServerLevel level)) {
            // The painting is gone or not loaded, so the target is cleared and the normal search
            // resumes.
            paintingId = -1;
            return false;
        }
        if (e.distanceToSqr(stalker) > 3.5 * 3.5 && walkTicks < 120) {
            return false; // önce yürüsün
        }
        // Cleared before tearing, so the tear happens once. The painting drops as an item, and the
        // stalker then pauses to look around for 60 ticks.
        paintingId = -1;
        stalker.gesture(2, 20);
        level.playSound(null, e.getX(), e.getY(), e.getZ(),
                SoundEvents.PAINTING_BREAK, SoundSource.HOSTILE,
                1.2F, 0.7F);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, e.getX(), e.getY(), e.getZ(), 10,
                0.5, 0.5, 0.5, 0.02);
        level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, e.getX(), e.getY(), e.getZ(),
                new ItemStack(Items.PAINTING)));
        e.discard();

        stalker.getNavigation().stop();
        lookAroundTicks = 60;
        lookPoint = null;
        return true;
    }

    /**
     * Runs once per search, with the same wrecking and trick requirements as the painting scan. It
     * sweeps a 9x4x9 box around the stalker, four blocks to each side, two below and one above. It
     * destroys up to eight wool carpets with drops, and any trapdoor directly under each one. It
     * returns true only if something was ripped.
     */
    private boolean checkCarpets(ServerPlayer victim) {
        if (carpetsChecked || !(stalker.level() instanceof ServerLevel level)) {
            return false;
        }
        carpetsChecked = true;
        if (!mayWreck(level)
                || !ArazTracker.get(level.getServer()).hasCustom(victim.getUUID(), TRICK_CARPET)) {
            return false;
        }
        int ripped = 0;
        BlockPos c = stalker.blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-4, -2, -4), c.offset(4, 1, 4))) {
            if (ripped >= 8) {
                break;
            }
            if (!level.getBlockState(p).is(BlockTags.WOOL_CARPETS)) {
                continue;
            }
            // betweenClosed reuses one mutable position across iterations, so an immutable copy is
            // taken before the block is destroyed and its neighbour looked up.
            BlockPos carpet = p.immutable();
            level.destroyBlock(carpet, true, stalker);
            if (Barriers.isTrapdoor(level.getBlockState(carpet.below()))) {
                level.destroyBlock(carpet.below(), true, stalker); // saklanılan deliği de aç
            }
            ripped++;
        }
        if (ripped == 0) {
            return false;
        }
        stalker.gesture(2, 20);
        lookAroundTicks = 60;
        lookPoint = null;
        // Keeps at least 80 ticks of search left, so the look-around that follows the sweep cannot
        // be cut short.
        searchTicks = Math.max(searchTicks, 80);
        return true;
    }

    /** Kurban avcının başına bakıyor mu. */
    private boolean isGazeOnMe(ServerPlayer victim) {
        // Projects the offset from the victim's eyes to a point 2.6 blocks above the stalker's
        // feet onto the view vector, then measures how far off the line of sight it lies.
        Vec3 eye = victim.getEyePosition();
        Vec3 gaze = victim.getViewVector(1.0F);
        Vec3 head = new Vec3(stalker.getX(), stalker.getY() + 2.6, stalker.getZ());
        Vec3 offset = head.subtract(eye);
        double forward = offset.dot(gaze);
        if (forward <= 0) {
            return false; // arkasında kalıyorsa göremez
        }
        // Example: a head 10 blocks ahead and 1 block off-axis gives a perpendicular miss of 1,
        // which is below 1.4. The gaze then counts as on the stalker if line of sight also holds.
        return offset.subtract(gaze.scale(forward)).length() < 1.4 && victim.hasLineOfSight(stalker);
    }

    /** Kurbana doğru zıplar. */
    private void leapAt(ServerLevel level, ServerPlayer victim) {
        // Example: victim 4 blocks up and 3 across. vy is 0.52 + 0.64 = 1.16, clamped to 1.05. The
        // horizontal speed is 3 * 0.11 = 0.33, within 0.25 to 0.62.
        Vec3 offset = victim.position().subtract(stalker.position());
        // The 0.6 floor keeps the direction division finite when the victim is almost directly
        // above.
        double horizontal = Math.max(0.6, Math.sqrt(offset.x * offset.x + offset.z * offset.z));
        double vy = Mth.clamp(0.52 + offset.y * 0.16, 0.5, 1.05);
        double horizontalSpeed = Mth.clamp(horizontal * 0.11, 0.25, 0.62);
        stalker.setDeltaMovement(offset.x / horizontal * horizontalSpeed, vy,
                offset.z / horizontal * horizontalSpeed);
        // The 70-tick cooldown blocks the next ambush, since tick() only starts one when
        // leapCooldown is 0.
        leapCooldown = 70;
        level.playSound(null, stalker.getX(), stalker.getY() + 1.5, stalker.getZ(),
                Araz.STARE_SOUND, SoundSource.HOSTILE, 0.9F, 0.75F);
    }

    /** Kurbanın baktığı yön, yatay düzlemde (oyuncunun bakışı ile aynı formül). */
    private static Vec3 facingDir(ServerPlayer player) {
        float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 gives (0, 0, 1), facing +Z. Yaw 90 gives (-1, 0, 0).
        return new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
    }

    /** Avcıyı kurbandan verilen yönde 4.5 blok öteye, kurbana dönük yerleştirir. */
    private void placeAt(ServerLevel level, ServerPlayer victim, Vec3 dir) {
        double fx = victim.getX() + dir.x * EXECUTION_DISTANCE;
        double fz = victim.getZ() + dir.z * EXECUTION_DISTANCE;
        // Ground is looked up at the victim's block height. If none is found, the stalker is
        // placed at the victim's own Y.
        BlockPos ground = HauntManager.findGround(level, Mth.floor(fx), victim.blockPosition().getY(), Mth.floor(fz));
        double fy = ground != null ? ground.getY() : victim.getY();
        // atan2 measures the angle from +X, while Minecraft yaw 0 faces +Z, hence the -90. A
        // victim due +Z gives atan2 = 90 degrees, which is yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(victim.getZ() - fz, victim.getX() - fx)) - 90.0D);
        Compat.placeAt(stalker, fx, fy, fz, yaw, 0);
    }

    /**
     * Mühür: kurbanın elindeki mührü tüketir, kurban bir kez daha hayatta kalır.
     */
    private boolean consumeSeal(ServerLevel level, ServerPlayer victim) {
        InteractionHand heldHand = null;
        for (InteractionHand hand : InteractionHand.values()) {
            if (victim.getItemInHand(hand).is(Araz.SEAL_OF_ARAZ)) {
                heldHand = hand;
                break;
            }
        }
        if (heldHand == null) {
            return false;
        }
        victim.getItemInHand(heldHand).shrink(1);

        // Clearing effects first means the slowness and darkness from a running scene, or any
        // other effect, do not carry over onto the rescued victim.
        victim.removeAllEffects();
        victim.setHealth(1.0F);
        victim.addEffect(new MobEffectInstance(
                MobEffects.REGENERATION, 900, 1));
        victim.addEffect(new MobEffectInstance(
                MobEffects.ABSORPTION, 100, 1));
        victim.addEffect(new MobEffectInstance(
                MobEffects.FIRE_RESISTANCE, 800, 0));
        Platform.I.sendToPlayer(victim, SealPayload.INSTANCE);
        victim.sendSystemMessage(Component.translatable("araz.nisane")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));

        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.4F);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                victim.getX(), victim.getY() + 1.0, victim.getZ(), 40, 0.5, 0.8, 0.5, 0.08);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                stalker.getX(), stalker.getY() + 1.5, stalker.getZ(), 60, 0.6, 1.2, 0.6, 0.2);

        if (stalker.getProfile() != null) {
            stalker.getProfile().calmDown();
        }
        stalker.vanish();

        HauntManager.pushBackHaunt(victim, 72000);
        return true;
    }

    /** Kurban kapı, kapak ya da çit kapısındaysa bu çıkışı not eder. */
    private void noteExit(ServerPlayer victim) {
        // Checks the feet block and the block above. A door, trapdoor or gate at either height
        // records the feet position as the last exit.
        BlockPos feet = victim.blockPosition();
        for (BlockPos p : new BlockPos[] { feet, feet.above() }) {
            var s = victim.level().getBlockState(p);
            if (Barriers.isDoor(s) || Barriers.isTrapdoor(s) || Barriers.isGate(s)) {
                lastExit = feet;
                return;
            }
        }
    }

    /**
     * Parses the "x,y,z" part after the prefix. A malformed key, whether from a bad number or too
     * few parts, throws a RuntimeException and yields null, so callers skip it.
     */
    private static BlockPos exitOf(String key) {
        try {
            String[] parts = key.substring(EXIT_PREFIX.length()).split(",");
            return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Son çıkışı kurbanın defterine yazar: yakında bilinen bir çıkış varsa
     * sayacını artırır, defter doluysa en az kullanılanı siler.
     */
    private void rememberExit(ServerPlayer victim) {
        if (lastExit == null || !(stalker.level() instanceof ServerLevel level)) {
            return;
        }
        var tracker = ArazTracker.get(level.getServer());
        var exits = tracker.withPrefix(victim.getUUID(), EXIT_PREFIX);
        for (var entry : exits.entrySet()) {
            BlockPos known = exitOf(entry.getKey());
            if (known != null && known.distSqr(lastExit) <= 9) {
                tracker.writeCustomCounter(victim.getUUID(), entry.getKey(), entry.getValue() + 1);
                lastExit = null;
                return;
            }
        }
        if (exits.size() >= MAX_EXITS) {
            String least = null;
            for (var entry : exits.entrySet()) {
                // The comparison is strict, so on a tie the first least-used entry met is the one
                // removed.
                if (least == null || entry.getValue() < exits.get(least)) {
                    least = entry.getKey();
                }
            }
            tracker.removeKey(victim.getUUID(), least);
        }
        tracker.writeCustomCounter(victim.getUUID(), EXIT_PREFIX + lastExit.getX() + "," + lastExit.getY() + ","
                + lastExit.getZ(), 1);
        lastExit = null;
    }

    /**
     * Kapalı yerde olasılıkla bir çıkışa önden gidip yolu keser.
     *
     * @return gidilecek çıkış noktası; kesme yoksa null
     */
    private Vec3 tickIntercept(ServerPlayer victim, double distSqr) {
        if (!interceptDecided) {
            interceptDecided = true;
            // Dış çıkış kesme yalnızca GERÇEKTEN kapalı yerdeyse (gökyüzü görünmüyorsa).
            if (!stalker.isWarden() && stalker.level() instanceof ServerLevel level
                    && !level.canSeeSky(victim.blockPosition())) {
                BlockPos best = null;
                int bestUses = 0;
                double bestDist = 14 * 14;
                for (var entry : ArazTracker.get(level.getServer()).withPrefix(victim.getUUID(), EXIT_PREFIX).entrySet()) {
                    BlockPos exit = exitOf(entry.getKey());
                    // Exits closer than 4 blocks to the stalker, or farther than 40, are skipped.
                    // Among the rest, the one nearest the victim within 14 blocks wins.
                    if (exit == null || exit.distSqr(stalker.blockPosition()) < 16
                            || exit.distSqr(stalker.blockPosition()) > 40 * 40) {
                        continue;
                    }
                    double d = exit.distSqr(victim.blockPosition());
                    if (d < bestDist) {
                        bestDist = d;
                        best = exit;
                        bestUses = entry.getValue();
                    }
                }
                // Example: an exit used once gives 0.15 + 0.25 = 0.40. Three uses give 0.90, which
                // is also the cap. A failed roll with a known exit skips the house-door fallback.
                if (best != null && stalker.getRandom().nextFloat() < Math.min(0.9F, 0.15F + 0.25F * bestUses)) {
                    // Öğrenilmiş kaçış yolu: sık kullanıldıkça olasılık artar.
                    interceptExit = best;
                    interceptTicks = 160;
                } else if (best == null) {
                    // Bilinen çıkış yoksa evin dış kapılarından kurbana en yakın olanı dener.
                    List<BlockPos> exits = HouseMap.outsideExits(level, victim.getUUID());
                    BlockPos nearest = null;
                    for (BlockPos e : exits) {
                        if (e.distSqr(victim.blockPosition()) < 14 * 14
                                && e.distSqr(stalker.blockPosition()) > 16
                                && (nearest == null || e.distSqr(victim.blockPosition())
                                        < nearest.distSqr(victim.blockPosition()))) {
                            nearest = e;
                        }
                    }
                    // The house-door fallback needs at least two outside exits on record and
                    // succeeds with a 25% roll.
                    if (exits.size() >= 2 && nearest != null && stalker.getRandom().nextFloat() < 0.25F) {
                        interceptExit = nearest;
                        interceptTicks = 160;
                    }
                }
            }
        }
        if (interceptTicks > 0 && interceptExit != null) {
            interceptTicks--;
            boolean arrived = stalker.blockPosition().distSqr(interceptExit) < 2.5 * 2.5;
            // The intercept ends on arrival within 2.5 blocks, when the victim comes within 6
            // blocks, or when the 160 ticks run out. Only an arrival tells the victim.
            if (arrived || distSqr < 6 * 6 || interceptTicks == 0) {
                interceptTicks = 0;
                if (arrived) {
                    // Kurban çıkışının bilindiğini görsün.
                    victim.sendSystemMessage(Component.translatable("araz.kacis_biliniyor")
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
                    stalker.level().playSound(null, stalker.getX(), stalker.getY() + 2.0, stalker.getZ(),
                            Araz.STARE_SOUND, SoundSource.HOSTILE, 1.2F, 0.7F);
                }
                return null;
            }
            return Vec3.atBottomCenterOf(interceptExit);
        }
        return null;
    }

    @Override
    public boolean canUse() {
        // The goal runs only in hunt mode with a living victim. Once that fails, the goal selector
        // stops it.
        return stalker.isHuntMode() && stalker.getVictim() != null && stalker.getVictim().isAlive();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Running goals otherwise tick only every other game tick. With this set, every duration
        // here, such as the 95-tick execution, is counted in real game ticks.
        return true;
    }

    @Override
    public void stop() {
        // An execution or a drag cut short must not leave the held item or the victim lock behind.
        // The floating totem is removed as well.
        if (dragTicks > 0) {
            endDrag();
        }
        if (executing) {
            stalker.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            stalker.setExecutionTicks(0);
            stalker.setExecutionVictimId(-1);
            executing = false;
        }
        if (totemItem != null && totemItem.isAlive()) {
            totemItem.discard();
        }
        totemItem = null;
    }

    @Override
    public void start() {
        this.strikes = 0;
        this.huntTicks = 0;
        this.prevDistSqr = -1D;
        this.stuckTicks = 0;
        this.lurkTicks = 0;
        this.leapCooldown = 0;
        this.strikeCooldown = 0;
        this.executionElapsed = 0;
        this.executing = false;
        this.totemItem = null;
        this.hiddenTicks = 0;
        this.searchTicks = 0;
        this.searchTarget = null;
        this.lookAroundTicks = 0;
        this.lastSeen = null;
        this.hideCooldown = 0;
        this.noPathTicks = 0;
        this.measuredPos = null;
        this.lastPathFound = true;
        this.unseenTicks = 0;
        this.certainTicks = 0;
        this.knowsWhere = true;
        this.lastExit = null;
        this.interceptExit = null;
        this.interceptTicks = 0;
        this.interceptDecided = false;
        // Far in the past, so walkTo may try a crouched path right away.
        this.lastCrouchAttempt = -1000;
        this.digCounter = 0;
        this.digCooldown = 0;
        this.digMeasuredPos = null;
        this.maxStrikes = stalker.getProfile() != null
                ? stalker.getProfile().maxStrikes(stalker.getRandom())
                : 1;
        stalker.level().playSound(null, stalker.getX(), stalker.getY(), stalker.getZ(),
                Araz.HUNT_SOUND, SoundSource.HOSTILE, 1.4F, 1.0F);
    }

    @Override
    public void tick() {
        // Without a victim or profile the tick does nothing. Both are re-read every tick, so they
        // can change between ticks.
        ServerPlayer victim = stalker.getVictim();
        StalkerProfile profile = stalker.getProfile();
        if (victim == null || profile == null) {
            return;
        }

        // The execution and drag return before huntTicks is incremented, so patience cannot run
        // out during either scene.
        if (executing) {
            tickExecution(victim);
            return;
        }
        // Sürükleme kendi zamanlamasını yürütür.
        if (dragTicks > 0) {
            tickDrag(victim);
            return;
        }
        huntTicks++;

        // Called every chase and search tick, so the door the victim last passed through is known
        // whenever the hunt ends.
        noteExit(victim);
        learnHouse(victim);
        // A running search replaces the chase entirely, including the cooldown decrements below.
        if (searchTicks > 0) {
            tickSearch(victim, profile);
            return;
        }
        stalker.getLookControl().setLookAt(victim, 60F, 60F);
        if (leapCooldown > 0) {
            leapCooldown--;
        }
        if (strikeCooldown > 0) {
            strikeCooldown--;
        }
        if (hideCooldown > 0) {
            hideCooldown--;
        }

        // Sabır dolunca bırakır; kaçış öğrenilir ve çıkış kaydedilir.
        int patience = patience(victim, profile);
        // patience() is recomputed every tick, so a blood moon starting mid-hunt raises the limit
        // at once.
        if (huntTicks > patience) {
            profile.onEscape();
            rememberExit(victim);
            stalker.vanish();
            return;
        }

        double distSqr = stalker.distanceToSqr(victim);
        double yDiff = victim.getY() - stalker.getY();
        // Reports true when the distance grew by more than 0.01 since the last tick, which means
        // the victim is pulling away.
        profile.tickStudy(prevDistSqr >= 0 && distSqr > prevDistSqr + 0.01D);

        // Line of sight alone is not enough. A victim inside a wardrobe is never counted as seen.
        boolean sees = stalker.getSensing().hasLineOfSight(victim) && !Wardrobes.isInside(victim);
        // lastSeen is frozen while the hiding counter runs, so the search aims at where the victim
        // was before crouching.
        if (hiddenTicks == 0 && sees) {
            lastSeen = victim.position();
        }
        // Either check may start a search and end the tick. The out-of-sight check runs first, and
        // it also updates knowsWhere and certainTicks every tick.
        if (checkOutOfSight(victim, profile, distSqr, sees)) {
            return;
        }
        if (checkHiding(victim, distSqr)) {
            return;
        }

        // Pusu: üste çıkıldığında kısa bekleme, sonra tek zıplama.
        if (lurkTicks > 0) {
            lurkTicks--;
            stalker.getNavigation().stop();
            // The leap fires only if, on the last pause tick, the victim is still at least 1.5
            // blocks above and within 8 blocks.
            if (lurkTicks == 0 && yDiff >= 1.5D && distSqr < 64D
                    && stalker.level() instanceof ServerLevel sl) {
                leapAt(sl, victim);
            }
            prevDistSqr = distSqr;
            return;
        }

        // Kurban yukarıdaysa ve mesafe kapanmıyorsa avcı sıkışmıştır.
        if (yDiff >= 2.0D && distSqr > 9D && distSqr < 144D && prevDistSqr >= 0
                && distSqr > prevDistSqr - 0.005D) {
            stuckTicks++;
        } else {
            stuckTicks = Math.max(0, stuckTicks - 2);
        }
        prevDistSqr = distSqr;

        // Yukarıda uzun sıkıştıysa: pusuya yat (üst üste zıplama yok).
        if (stuckTicks > 40 && leapCooldown <= 0) {
            stuckTicks = 0;
            lurkTicks = 45;
            stalker.getNavigation().stop();
            if (stalker.level() instanceof ServerLevel sl) {
                sl.playSound(null, stalker.getX(), stalker.getY() + 2.0D, stalker.getZ(),
                        Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.8F, 0.7F);
            }
            return;
        }

        // Önündeki engeli kırma; konfig, oyun kuralı ve Kırıcı evrimine bağlı.
        if (huntTicks % 40 == 0 && distSqr < 20 * 20 && ModConfig.get().blockBreaking()
                && stalker.level() instanceof ServerLevel breakLevel
                && Compat.mobGriefing(breakLevel)
                && ArazTracker.get(breakLevel.getServer()).ability(victim.getUUID(), Evolution.BREAKER)) {
            tryBreakBarrier(breakLevel, victim);
        }

        // Example: huntSpeed 1.2 while enraged under a blood moon gives 1.2 * 1.25 * 1.3 = 1.95.
        // If the victim is also staring, that becomes 0.8775.
        double speed = distSqr > 12 * 12 ? profile.stalkSpeed() : profile.huntSpeed();
        if (profile.enraged()) {
            speed *= 1.25D;
        }
        if (BloodMoon.isActive(victim)) {
            speed *= 1.3D;
        }
        // Kurban ona bakıyorsa: çekingen avcı uzakta donar, cesur olan yavaşlar.
        if (isGazeOnMe(victim)) {
            float boldness = profile.familiarity();
            // A timid stalker more than 2.5 blocks away stops and keeps 20% of its horizontal
            // velocity. The path-loss samples are reset so the freeze is not read as a lost path.
            if (boldness < 0.6F && distSqr > 6.25D) {
                stalker.getNavigation().stop();
                stalker.setDeltaMovement(stalker.getDeltaMovement().multiply(0.2D, 1.0D, 0.2D));
                noPathTicks = 0;
                measuredPos = null;
                return;
            }
            speed *= 0.45D;
        }

        // Kurban dolaptaysa ve yeri biliniyorsa dolaba yönelir.
        if (knowsWhere && Wardrobes.isInside(victim) && !stalker.isWarden()) {
            approachWardrobe(victim);
            return;
        }

        // Yeri bilinmiyorsa son görülen noktaya; çıkış kesiliyorsa çıkışa gider.
        Vec3 goal = !knowsWhere && lastSeen != null ? lastSeen : victim.position();
        // tickIntercept is called every chase tick, since it also runs the intercept countdown. A
        // non-null result overrides the goal.
        Vec3 cutOff = tickIntercept(victim, distSqr);
        if (cutOff != null) {
            goal = cutOff;
        }
        lastPathFound = walkTo(goal.x, goal.y, goal.z, speed);

        // A dug block counts as progress, so path-loss sampling restarts.
        if (knowsWhere && !stalker.isWarden() && digTunnel(victim, distSqr, yDiff)) {
            noPathTicks = 0;
            measuredPos = null;
        }

        if (knowsWhere && !stalker.isWarden() && checkPathLoss(victim, distSqr, yDiff)) {
            return;
        }

        // Yakın dövüş menzili.
        if (distSqr <= 5.0D && !stalker.isWarden() && stalker.level() instanceof ServerLevel serverLevel) {
            // At 7 health or below, a seal rescues the victim, but only when damage is enabled.
            // Otherwise an unprotected totem in either hand starts the execution. With neither,
            // the normal strike follows.
            if (victim.getHealth() <= 7.0F) {
                // Mühür varsa kurban bu sefer kurtulur.
                if (ModConfig.get().damagePercentValue() > 0 && consumeSeal(serverLevel, victim)) {
                    return;
                }
                // Totem varsa infaz sahnesi başlar.
                if (hasTotem(serverLevel, victim)) {
                    beginExecution(serverLevel, victim);
                    return;
                }
            }
            // Possession is tried on every tick in range, before the strike cooldown is checked.
            if (HauntManager.tryPossession(victim, serverLevel)) {
                PossessionManager.possess(serverLevel, victim, stalker);
                return;
            }
            if (strikeCooldown > 0) {
                return;
            }
            stalker.triggerAttackAnim();
            stalker.applyDamageSetting();
            stalker.doHurtTarget(serverLevel, victim);
            // Güçlü kurbana vuruşa ek büyü hasarı.
            int powerTier = PowerAwareness.tier(serverLevel, victim);
            if (powerTier > 0 && victim.isAlive()) {
                // The regular hit just started the victim's hurt-invulnerability window, during
                // which the game ignores further damage, so the window is reset before the second
                // hit.
                Compat.resetInvulnerability(victim);
                Compat.damage(victim, serverLevel, serverLevel.damageSources().magic(),
                        victim.getMaxHealth() * Math.min(0.25F, 0.03F * powerTier) * ModConfig.get().damageFactor());
            }
            strikeCooldown = 14;
            // Hiding tricks are learned from wherever the victim stands when hit.
            learnTricks(serverLevel, victim);
            strikes++;
            if (!victim.isAlive()) {
                HauntManager.deathTrace(serverLevel, victim.blockPosition());
            }
            // The profile is calmed after each hit, not only the last one.
            profile.calmDown();
            if (strikes >= maxStrikes) {
                stalker.vanish();
            }
        }
    }

    private void tryBreakBarrier(ServerLevel level, ServerPlayer victim) {
        // Only the horizontal direction is used. If the stalker stands on the victim's column,
        // nothing is broken.
        Vec3 direction = new Vec3(
                victim.getX() - stalker.getX(),
                0,
                victim.getZ() - stalker.getZ());
        if (direction.lengthSqr() < 0.01D) {
            return;
        }
        direction = direction.normalize();
        // The probe sits 0.9 blocks ahead at body height, one block above the feet. The block
        // above it is checked too, and only the first breakable one goes.
        BlockPos front = BlockPos.containing(
                stalker.getX() + direction.x * 0.9D,
                stalker.getY() + 1.0D,
                stalker.getZ() + direction.z * 0.9D);
        for (BlockPos target : new BlockPos[] { front, front.above() }) {
            BlockState state = level.getBlockState(target);
            // Kırılabilir engeller: kapı, kapak, tahta, çit, pencere, çit kapısı, yaprak.
            boolean breakable = Barriers.isDoor(state) || Barriers.isTrapdoor(state)
                    || state.is(BlockTags.PLANKS) || state.is(BlockTags.FENCES) || Barriers.isWindow(state)
                    || Barriers.isGate(state) || state.is(BlockTags.WOODEN_FENCES) || state.is(BlockTags.LEAVES);
            if (breakable) {
                // Broken without drops, unlike the blocks removed by digTunnel and checkCarpets.
                level.destroyBlock(target, false);
                level.playSound(null, target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D,
                        SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, SoundSource.HOSTILE, 1.2F, 0.65F);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D,
                        12, 0.3D, 0.3D, 0.3D, 0.02D);
                return;
            }
        }
    }

    /**
     * huntTicks value of the last crouch retry. Retries are at least 40 huntTicks apart.
     */
    private int lastCrouchAttempt = -1000;

    @SuppressWarnings("null")
    private boolean walkTo(double x, double y, double z, double speed) {
        PathNavigation nav = stalker.getNavigation();
        boolean path = nav.moveTo(x, y, z, speed);
        // Yol hedefe ulaşmıyorsa eğilerek yeniden dener (en fazla 40 tickte bir).
        if (pathReaches(nav) || stalker.isCrouched() || stalker.isClimbing()
                || huntTicks - lastCrouchAttempt < 40) {
            return path;
        }
        lastCrouchAttempt = huntTicks;
        stalker.setCrouched(true);
        boolean crouchedPath = nav.moveTo(x, y, z, speed);
        if (pathReaches(nav)) {
            return crouchedPath;
        }
        // Doğrulamazsa eğik kalır.
        if (!stalker.setCrouched(false)) {
            return crouchedPath;
        }
        return nav.moveTo(x, y, z, speed);
    }

    private static boolean pathReaches(PathNavigation nav) {
        // A path can exist and still stop short of the goal, so canReach() is checked rather than
        // just a non-null path.
        Path p = nav.getPath();
        return p != null && p.canReach();
    }

    private int digCounter;
    private int digCooldown;
    /**
     * Position at the last digTunnel call, used to measure horizontal movement since the previous
     * chase tick.
     */
    private Vec3 digMeasuredPos;

    /**
     * Avcı uzun süre yerinde sayarsa önündeki blokları kazar.
     *
     * @return bir blok kırıldıysa true
     */
    private boolean digTunnel(ServerPlayer victim, double distSqr, double yDiff) {
        Vec3 current = stalker.position();
        // The first sample, with no previous position, counts as 1.0 moved, so it never reads as
        // stuck.
        double movedSqr = digMeasuredPos == null ? 1.0
                : (current.x - digMeasuredPos.x) * (current.x - digMeasuredPos.x)
                        + (current.z - digMeasuredPos.z) * (current.z - digMeasuredPos.z);
        digMeasuredPos = current;
        if (digCooldown > 0) {
            digCooldown--;
        }
        // Kımıldamıyor ve duvara dayanmış ya da yolu ulaşmıyorsa sıkışmıştır.
        boolean stuck = distSqr > 6.25 && movedSqr < 0.02 * 0.02
                && (stalker.horizontalCollision || !pathReaches(stalker.getNavigation()));
        digCounter = stuck ? digCounter + 1 : Math.max(0, digCounter - 2);
        if (digCounter < 50 || digCooldown > 0 || !(stalker.level() instanceof ServerLevel level)
                || !ModConfig.get().blockBreaking() || ModConfig.get().lightModeEnabled()
                || !Compat.mobGriefing(level)) {
            return false;
        }
        // Önce yolun gösterdiği yönü kazar; yol yoksa kurbana doğru.
        double hx = victim.getX();
        double hz = victim.getZ();
        var path = stalker.getNavigation().getPath();
        if (path != null && !path.isDone()) {
            var target = path.getNextNode();
            // The next path node is used only when it lies in a different column. Otherwise the
            // dig aims at the victim.
            if (target.x != stalker.getBlockX() || target.z != stalker.getBlockZ()) {
                hx = target.x + 0.5;
                hz = target.z + 0.5;
            }
        }
        Vec3 dir = new Vec3(hx - stalker.getX(), 0, hz - stalker.getZ());
        if (dir.lengthSqr() < 1.0E-4) {
            return false;
        }
        dir = dir.normalize();
        BlockPos front = BlockPos.containing(stalker.getX() + dir.x * 0.9, stalker.getY() + 0.1,
                stalker.getZ() + dir.z * 0.9);
        // When the victim is at least 0.9 blocks higher, the candidates also include two blocks
        // above the front and the block two above the stalker's own feet, which opens a way up.
        BlockPos[] candidates = yDiff >= 0.9
                ? new BlockPos[] { front, front.above(), front.above(2), stalker.blockPosition().above(2) }
                : new BlockPos[] { front, front.above() };
        // Candidates are tried from low to high, and at most one block is broken per call.
        for (BlockPos p : candidates) {
            if (!breakable(level, p, victim)) {
                continue;
            }
            // Crouching before the break keeps a standing re-path from being tried on the ticks
            // right after.
            stalker.setCrouched(true);
            var state = level.getBlockState(p);
            stalker.triggerAttackAnim();
            level.destroyBlock(p, true, stalker);
            level.playSound(null, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                    state.getSoundType().getBreakSound(), SoundSource.HOSTILE, 1.1F, 0.6F);
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 6, 0.25, 0.25, 0.25, 0.02);
            digCooldown = 9;
            digCounter = 44;
            stalker.getNavigation().stop();
            return true;
        }
        return false;
    }

    private static boolean breakable(ServerLevel level, BlockPos p, ServerPlayer victim) {
        var state = level.getBlockState(p);
        // Air, blocks with no collision shape, and unbreakable blocks, which have negative destroy
        // speed, are never dug.
        if (state.isAir() || state.getCollisionShape(level, p).isEmpty()
                || state.getDestroySpeed(level, p) < 0) {
            return false;
        }
        // Kurbanın bastığı ya da ona değen blok kazılmaz.
        return !p.equals(victim.getOnPos()) && !new net.minecraft.world.phys.AABB(p).intersects(victim.getBoundingBox().inflate(0.3));
    }

    /** Kurbanın saklandığı yeri defterine yazar. */
    private void rememberHidingSpot(ServerPlayer victim, double distSqr) {
        if (distSqr > 24 * 24 || !(stalker.level() instanceof ServerLevel level)) {
            return;
        }
        var tracker = ArazTracker.get(level.getServer());
        BlockPos here = victim.blockPosition();
        var spots = tracker.withPrefix(victim.getUUID(), SPOT_PREFIX);
        for (var entry : spots.entrySet()) {
            BlockPos known = spotOf(entry.getKey());
            if (known != null && known.distSqr(here) <= 9) {
                tracker.writeCustomCounter(victim.getUUID(), entry.getKey(), entry.getValue() + 1);
                return;
            }
        }
        // Example: eight spots with uses 1,3,1,2,1,1,1,1 become two kept spots (3 and 2) plus the
        // new one, three in all.
        if (spots.size() >= MAX_SPOTS) {
            // Defter dolunca yalnızca birden çok kullanılan yerler kalır.
            tracker.removeWithPrefix(victim.getUUID(), SPOT_PREFIX);
            int kept = 0;
            for (var entry : spots.entrySet()) {
                if (entry.getValue() > 1 && kept < MAX_SPOTS - 1) {
                    tracker.writeCustomCounter(victim.getUUID(), entry.getKey(), entry.getValue());
                    kept++;
                }
            }
        }
        tracker.writeCustomCounter(victim.getUUID(), SPOT_PREFIX + here.getX() + "," + here.getY() + "," + here.getZ(), 1);
    }

    /** Kurbanın fırlattığı mermiler (olta ve ender incisi hariç). */
    private List<Entity> thrownByVictim(ServerPlayer victim) {
        return stalker.level().getEntities(stalker, stalker.getBoundingBox().inflate(40),
                e -> e instanceof net.minecraft.world.entity.projectile.Projectile p
                    && p.getOwner() == victim
                    && !BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals("fishing_bobber")
                    && !BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals("ender_pearl"));
    }

    /**
     * Starts from the last sound heard after noiseThreshold. A thrown item that just came to rest,
     * or a tracked item that disappeared, overrides that sound with its own position. The bell
     * scan runs only when nothing else was found. The result is returned only if it lies more than
     * 3 blocks from the stalker.
     */
    private Vec3 pollDistraction(ServerPlayer victim) {
        Vec3 sound = stalker.heardSoundAfter(noiseThreshold);
        Set<Integer> present = new HashSet<>();
        for (Entity e : thrownByVictim(victim)) {
            int id = e.getId();
            present.add(id);
            if (landed.contains(id)) {
                continue;
            }
            // An item that is at least 6 ticks old and nearly still (speed squared under 1.0E-4)
            // counts as landed. Its position becomes the sound, and it is never reported again.
            if (e.tickCount > 5 && e.getDeltaMovement().lengthSqr() < 1.0E-4) {
                landed.add(id);
                flying.remove(id);
                sound = e.position();
            } else {
                flying.put(id, e.position());
            }
        }
        // Uçarken görülüp artık bulunmayan eşya son görüldüğü yere inmiş sayılır.
        var it = flying.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (!present.contains(entry.getKey())) {
                sound = entry.getValue();
                it.remove();
            }
        }
        // Yakındaki çalan zil de dikkat çeker.
        if (sound == null && searchTicks % 10 == 0
                && stalker.level() instanceof ServerLevel level
                && level.getGameTime() >= bellDeafUntil) {
            // Shifting by 4 turns block coordinates into chunk coordinates. The loop covers the
            // 5x5 chunks around the stalker.
            int cx = stalker.getBlockX() >> 4;
            int cz = stalker.getBlockZ() >> 4;
            chunkScan:
            for (int dx = -2; dx <= 2 && sound == null; dx++) {
                for (int dz = -2; dz <= 2 && sound == null; dz++) {
                    // getChunkNow returns null for chunks that are not loaded, so the scan never
                    // forces a chunk to load.
                    var chunk = level.getChunkSource().getChunkNow(cx + dx, cz + dz);
                    if (chunk == null) {
                        continue;
                    }
                    for (var be : chunk.getBlockEntities().values()) {
                        if (be instanceof BellBlockEntity bell && bell.shaking) {
                            sound = Vec3.atBottomCenterOf(be.getBlockPos());
                            // After hearing a bell, further bells are ignored for 80 game ticks.
                            bellDeafUntil = level.getGameTime() + 80;
                            break chunkScan;
                        }
                    }
                }
            }
        }
        // Example: a sound 3 blocks away has a squared distance of exactly 9 and is ignored. One
        // at 3.1 blocks is returned.
        if (sound != null && sound.distanceToSqr(stalker.position()) > 9) {
            return sound;
        }
        return null;
    }

    /** Defter anahtarından saklanma yerinin konumunu çözer. */
    private static BlockPos spotOf(String key) {
        try {
            String[] parts = key.substring(SPOT_PREFIX.length()).split(",");
            return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * At most two notebook spots per search. It picks the nearest unchecked spot within 24 blocks.
     * The spot is marked checked even when the 60% roll fails, so a rarely used spot is skipped
     * for the rest of this search.
     */
    private boolean checkKnownSpot(ServerPlayer victim) {
        if (spotsChecked.size() >= 2 || !(stalker.level() instanceof ServerLevel level)) {
            return false;
        }
        // Defterdeki en yakın bakılmamış saklanma yerini seçer.
        BlockPos best = null;
        double bestDist = 24 * 24;
        int bestUses = 0;
        for (var entry : ArazTracker.get(level.getServer()).withPrefix(victim.getUUID(), SPOT_PREFIX).entrySet()) {
            BlockPos spot = spotOf(entry.getKey());
            if (spot == null || spotsChecked.contains(spot)) {
                continue;
            }
            double d = spot.distSqr(stalker.blockPosition());
            if (d < bestDist) {
                bestDist = d;
                best = spot;
                bestUses = entry.getValue();
            }
        }
        if (best == null) {
            return false;
        }
        spotsChecked.add(best);
        // Sık kullanılan yere mutlaka, az kullanılana olasılıkla bakar.
        if (bestUses >= 2 || stalker.getRandom().nextFloat() < 0.6F) {
            checkingSpot = best;
        } else {
            return false;
        }
        searchTarget = Vec3.atBottomCenterOf(best);
        lookAroundTicks = 0;
        walkTicks = 0;
        searchTicks = Math.max(searchTicks, 260);
        stalker.level().playSound(null, stalker.getX(), stalker.getY() + 2.0, stalker.getZ(),
                Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.7F, 0.7F);
        return true;
    }

    /** Defterden bakılmaya gidilen saklanma yeri. */
    private BlockPos checkingSpot;
    /**
     * Notebook spots already weighed in this search, whether visited or skipped. Cleared by
     * beginSearch.
     */
    private final Set<BlockPos> spotsChecked = new HashSet<>();

    /**
     * Scans a 25x7x25 box for the nearest wardrobe not yet considered, at most two per search.
     * Each chosen wardrobe is recorded before a 50% roll decides whether to walk to it.
     */
    private boolean checkWardrobes(ServerPlayer victim) {
        if (wardrobesOpened.size() >= 2 || !(stalker.level() instanceof ServerLevel level)) {
            return false;
        }
        // Yakındaki en yakın açılmamış dolabı yarı olasılıkla hedefler.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos c = stalker.blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-12, -3, -12), c.offset(12, 3, 12))) {
            if (Wardrobes.isWardrobe(level.getBlockState(p)) && !wardrobesOpened.contains(p)) {
                double d = p.distSqr(c);
                if (d < bestDist) {
                    bestDist = d;
                    best = p.immutable();
                }
            }
        }
        if (best == null) {
            return false;
        }
        wardrobesOpened.add(best);
        if (stalker.getRandom().nextFloat() >= 0.5F) {
            return false;
        }
        wardrobeTarget = best;
        BlockState state = level.getBlockState(best);
        // The walk target is the block in front of the wardrobe's FACING side, so the stalker
        // stands before its doors.
        searchTarget = Vec3.atBottomCenterOf(best
                .relative(state.getValue(HorizontalDirectionalBlock.FACING)));
        lookAroundTicks = 0;
        walkTicks = 0;
        searchTicks = Math.max(searchTicks, 220);
        return true;
    }

    /** @return dolap açıldıysa true; kurban içindeyse sürükleme başlar */
    private boolean openWardrobe(ServerPlayer victim, StalkerProfile profile) {
        BlockPos target = wardrobeTarget;
        if (!(stalker.level() instanceof ServerLevel level) || !Wardrobes.isWardrobe(level.getBlockState(target))) {
            wardrobeTarget = null;
            return false;
        }
        // The stalker must be within 2.5 blocks of the wardrobe block itself, not of the walk
        // target in front of it.
        if (stalker.blockPosition().distSqr(target) > 2.5 * 2.5 && walkTicks < 120) {
            return false;
        }
        wardrobeTarget = null;
        stalker.getNavigation().stop();
        stalker.getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 1.2, target.getZ() + 0.5,
                60F, 60F);
        stalker.gesture(1, 24);
        Wardrobes.openDoors(level, target, 70);
        if (target.equals(Wardrobes.wardrobeOf(victim))) {
            certainTicks = 300;
            onFound(victim, profile);
            startDrag(victim, target);
            return true;
        }
        level.playSound(null, target, SoundEvents.WOODEN_DOOR_OPEN,
                SoundSource.BLOCKS, 1.1F, 0.6F);
        lookAroundTicks = 50;
        lookPoint = null;
        return true;
    }

    /**
     * Breaths heard in this search. The second one ends the search. Reset by beginSearch.
     */
    private int breathsHeard;

    /** @return kurbanın nefesi duyulduysa true */
    private boolean heardBreathing(ServerPlayer victim, StalkerProfile profile) {
        // Called every 40 search ticks within 6 blocks. If the victim is not holding their breath,
        // a 35% roll makes the breath audible. The first breath redirects the search to the
        // victim's position. The second one counts as found.
        if (!Breath.isHolding(victim) && stalker.getRandom().nextFloat() < 0.35F) {
            Breath.breatheAudibly(victim);
            breathsHeard++;
            stalker.gesture(4, 26);
            if (breathsHeard >= 2) {
                certainTicks = 300;
                onFound(victim, profile);
                return true;
            }
            searchTarget = victim.position();
            lookAroundTicks = 0;
            walkTicks = 0;
            searchTicks = Math.max(searchTicks, 160);
            stalker.getLookControl().setLookAt(victim, 30F, 30F);
            return true;
        }
        return false;
    }

    /** Kurbanın saklandığı dolabın önüne gider; varınca sürüklemeyi başlatır. */
    private void approachWardrobe(ServerPlayer victim) {
        // Does nothing if the victim is in no wardrobe or the block is no longer a wardrobe. In
        // that case the chase tick simply ends.
        BlockPos w = Wardrobes.wardrobeOf(victim);
        if (w == null || !(stalker.level() instanceof ServerLevel level)) {
            return;
        }
        BlockState state = level.getBlockState(w);
        if (!Wardrobes.isWardrobe(state)) {
            return;
        }
        BlockPos front = w.relative(state.getValue(HorizontalDirectionalBlock.FACING));
        // distSqr 2 means within about 1.41 blocks of the front cell, which is close enough to
        // start the drag.
        if (stalker.blockPosition().distSqr(front) <= 2.0D) {
            startDrag(victim, w);
            return;
        }
        walkTo(front.getX() + 0.5D, front.getY(), front.getZ() + 0.5D,
                stalker.getProfile() != null ? stalker.getProfile().huntSpeed() : 1.2D);
    }

    private BlockPos dragWardrobe;
    /**
     * 0 means no drag is running. startDrag sets it to 1, and tickDrag raises it each tick up to
     * DRAG_TICKS.
     */
    private int dragTicks;
    private static final int DRAG_TICKS = 32;

    /** Kurbanı dolaptan sürükleyip çıkarmayı başlatır. */
    private void startDrag(ServerPlayer victim, BlockPos wardrobe) {
        if (dragTicks > 0 || !(stalker.level() instanceof ServerLevel level)) {
            return;
        }
        dragTicks = 1;
        dragWardrobe = wardrobe.immutable();
        stalker.getNavigation().stop();
        stalker.gesture(5, 32);
        stalker.setExecutionVictimId(victim.getId());
        Wardrobes.openDoors(level, wardrobe, 52);
        level.playSound(null, wardrobe, SoundEvents.WOODEN_DOOR_OPEN,
                SoundSource.BLOCKS, 1.3F, 0.55F);
        level.playSound(null, stalker.getX(), stalker.getY() + 2.0, stalker.getZ(),
                Araz.STARE_SOUND, SoundSource.HOSTILE, 1.3F, 0.7F);
    }

    /**
     * Drag timeline: tick 14 pulls the victim out, ticks 14 to 25 hold and lift them, tick 26
     * throws them sideways and hurts them, and tick 32 ends the drag. Returns immediately if the
     * victim dies.
     */
    private void tickDrag(ServerPlayer victim) {
        if (!(stalker.level() instanceof ServerLevel level) || !victim.isAlive()) {
            endDrag();
            return;
        }
        dragTicks++;
        stalker.getNavigation().stop();
        stalker.setDeltaMovement(Vec3.ZERO);
        Vec3 door = Vec3.atBottomCenterOf(dragWardrobe);
        stalker.getLookControl().setLookAt(door.x, door.y + 1.5, door.z, 60F, 60F);
        // Avcının önü dolaba doğrudur.
        Vec3 fwd = new Vec3(door.x - stalker.getX(), 0, door.z - stalker.getZ());
        // If the stalker stands on the wardrobe's centre, its flattened look direction is used
        // instead.
        fwd = fwd.lengthSqr() < 1.0E-4 ? stalker.getLookAngle().multiply(1, 0, 1) : fwd.normalize();
        if (dragTicks == 14) {
            // Kurbanı dolaptan çıkarır.
            Wardrobes.release(victim);
            level.playSound(null, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                    SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.PLAYERS, 1.0F, 0.5F);
            level.playSound(null, stalker.getX(), stalker.getY() + 2.0, stalker.getZ(),
                    Araz.HURT_SOUND, SoundSource.HOSTILE, 1.0F, 0.6F);
        }
        // 14-26: kurbanı önünde tutup havaya kaldırır.
        if (dragTicks >= 14 && dragTicks < 26) {
            // The lift ramps from 0 at tick 14 to 1 at tick 20, so the victim rises from 0.6 to
            // 1.9 blocks above the stalker's feet, 0.85 blocks in front.
            double lift = Math.min(1.0, (dragTicks - 14) / 6.0);
            Vec3 hold = stalker.position().add(fwd.scale(0.85)).add(0, 0.6 + 1.3 * lift, 0);
            victim.setDeltaMovement(Vec3.ZERO);
            victim.resetFallDistance();
            // Faces the victim back toward the stalker (-fwd), tilted 20 degrees upward.
            float yaw = (float) (Math.toDegrees(Math.atan2(-fwd.z, -fwd.x)) - 90.0);
            victim.connection.teleport(hold.x, hold.y, hold.z, yaw, -20F);
        }
        // 26: yana savurur.
        if (dragTicks == 26) {
            // fwd rotated 90 degrees horizontally. The throw is 1.15 sideways plus 0.45 upward.
            Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
            Vec3 throwVel = side.scale(1.15).add(0, 0.45, 0);
            victim.setDeltaMovement(throwVel);
            // Player movement is handled by the client, so the velocity is also sent as a motion
            // packet for the throw to take effect.
            victim.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(victim));
            Compat.damage(victim, level, level.damageSources().mobAttack(stalker), 4.0F * ModConfig.get().damageFactor());
            level.playSound(null, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                    SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.2F, 0.6F);
            // Savurduktan sonra serbest bırakır.
            stalker.setExecutionVictimId(-1);
        }
        if (dragTicks >= DRAG_TICKS) {
            endDrag();
        }
    }

    /** Sürüklemeyi bitirip normal ava döner. */
    private void endDrag() {
        dragTicks = 0;
        dragWardrobe = null;
        stalker.setExecutionVictimId(-1);
        hideCooldown = 200;
        strikeCooldown = 20;
        unseenTicks = 0;
        knowsWhere = true;
    }

    /**
     * Kurban uzun süre görünmez ve duyulmazsa aramaya geçer.
     *
     * @return arama başladıysa true
     */
    private boolean checkOutOfSight(ServerPlayer victim, StalkerProfile profile, double distSqr, boolean sees) {
        if (certainTicks > 0) {
            certainTicks--;
        }
        boolean heard = HauntManager.lastNoise(victim, stalker.level().getGameTime() - 60) != null;
        if (sees || heard || distSqr <= 16D || certainTicks > 0 || interceptTicks > 0
                || stalker.isWarden() || BloodMoon.isActive(victim)) {
            unseenTicks = 0;
            knowsWhere = true;
            return false;
        }
        unseenTicks++;
        // Kısa süre görünmezse yeri hâlâ bilinir; sonra son görülen yere gider.
        knowsWhere = unseenTicks < 40;
        // Example: familiarity 0.5 starts the search after 150 unseen ticks, and familiarity 0
        // after 100.
        if (hideCooldown <= 0 && unseenTicks >= 100 + (int) (profile.familiarity() * 100)) {
            unseenTicks = 0;
            victim.sendSystemMessage(Component.translatable("araz.saklandin")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            stalker.level().playSound(null, stalker.getX(), stalker.getY() + 2.0D,
                    stalker.getZ(), Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.8F, 0.6F);
            beginSearch(victim);
            return true;
        }
        return false;
    }

    /**
     * Ticks the victim has spent eligibly hiding. It decays by 2 per tick when not eligible and
     * starts a search at 60.
     */
    private int hiddenTicks;

    /**
     * Kurban bir süre gizlenirse aramaya geçer.
     *
     * @return aramaya başlandıysa true
     */
    private boolean checkHiding(ServerPlayer victim, double distSqr) {
        StalkerProfile profile = stalker.getProfile();
        boolean eligible = !stalker.isWarden() && !BloodMoon.isActive(victim) && hideCooldown <= 0
                && profile != null
                && profile.familiarity() < 0.6F && distSqr > 36D && isHiding(victim);
        if (!eligible) {
            hiddenTicks = Math.max(0, hiddenTicks - 2);
            return false;
        }
        if (++hiddenTicks < 60) {
            return false;
        }
        hiddenTicks = 0;
        victim.sendSystemMessage(Component.translatable("araz.saklandin")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        stalker.level().playSound(null, stalker.getX(), stalker.getY() + 2.0D,
                stalker.getZ(), Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.8F, 0.6F);
        beginSearch(victim);
        return true;
    }

    /** Kurban gizlenmiş mi: dolapta ya da eğilip kalınca (karanlıkta). */
    private static boolean isHiding(ServerPlayer victim) {
        if (Wardrobes.isInside(victim)) {
            return true;
        }
        Vec3 speed = victim.getDeltaMovement();
        return victim.isCrouching() && !victim.isSprinting()
                && speed.x * speed.x + speed.z * speed.z < 1.0E-4
                && victim.level().getMaxLocalRawBrightness(victim.blockPosition()) <= 5;
    }

    /**
     * Execution timeline in ticks. The totem leaves the victim at 30, reaches the palm at 44,
     * darkens at 56, is thrown at 62 and shatters at 72. The final sound plays at 93, and the
     * scene ends at EXECUTION_DURATION, 95.
     */
    private static final int EXECUTION_TOTEM_AT = 30;
    private static final int EXECUTION_TOTEM_IN_PALM_AT = 44;
    private static final int EXECUTION_DARKEN_AT = 56;
    private static final int EXECUTION_THROW_AT = 62;
    private static final int EXECUTION_PULVERIZE_AT = 72;
    private static final int EXECUTION_KILL_AT = 93;

    /** Avcının vazgeçmeden önce bekleyeceği tick sayısı. */
    private int patience(ServerPlayer victim, StalkerProfile profile) {
        int patience = stalker.isWarden() ? Integer.MAX_VALUE
                : (profile.enraged() ? 1300 : 600);
        if (BloodMoon.isActive(victim)) {
            patience = Math.max(patience, 1300);
        }
        return patience;
    }

    /**
     * Samples every 20 ticks of the entity's own tickCount. Each sample with no progress adds 20,
     * so four such samples in a row (80) trigger recovery. The stalker teleports behind the victim
     * once per stalker; after that it falls back to a search. Returns true when the tick should
     * end.
     */
    private boolean checkPathLoss(ServerPlayer victim, double distSqr, double yDiff) {
        if (stalker.tickCount % 20 != 0) {
            return false;
        }
        Vec3 current = stalker.position();
        double walked = measuredPos != null ? current.distanceTo(measuredPos) : 1.0;
        measuredPos = current;
        // Üst kata zıplamaya hazırlanıyorsa yolu yoktur; bekler, kaybolmaz.
        boolean highAndNear = yDiff >= 2.0 && distSqr < 144;
        // No progress is recorded when within 4 blocks, when the victim is 2 or more blocks up
        // within 12, while lurking, or when a path was found and at least 0.8 blocks were walked
        // since the last sample.
        if (distSqr <= 16D || highAndNear || lurkTicks > 0 || lastPathFound && walked >= 0.8) {
            noPathTicks = 0;
        } else {
            noPathTicks += 20;
        }
        if (noPathTicks < 80) {
            return false;
        }
        noPathTicks = 0;
        // Bir kez kurbanın arkasına ışınlanabilir.
        if (!stalker.teleportUsed() && stalker.level() instanceof ServerLevel sl && teleportBehind(sl, victim)) {
            stalker.useTeleport();
            measuredPos = null;
            return true;
        }
        // Işınlanacak yer de kalmadıysa ara.
        beginSearch(victim);
        return true;
    }

    /** Kurbanın arkasında uygun bir zemine ışınlar. @return ışınladıysa. */
    private boolean teleportBehind(ServerLevel level, ServerPlayer victim) {
        Vec3 gaze = victim.getViewVector(1.0F);
        double horizontal = Math.sqrt(gaze.x * gaze.x + gaze.z * gaze.z);
        // When the victim looks straight up or down, there is no horizontal gaze, so +X is used as
        // forward.
        double forwardX = horizontal < 1.0E-4 ? 1 : gaze.x / horizontal;
        double forwardZ = horizontal < 1.0E-4 ? 0 : gaze.z / horizontal;
        Vec3 eye = victim.getEyePosition();
        // Önce tam arkası, sonra yanları; kurbanın bakışı içinde kalan yerler elenir.
        for (double back : new double[] { 6, 8, 5, 10 }) {
            for (double side : new double[] { 0, 2, -2 }) {
                BlockPos pos = HauntManager.findGround(level,
                        Mth.floor(victim.getX() - forwardX * back - forwardZ * side),
                        victim.getBlockY(),
                        Mth.floor(victim.getZ() - forwardZ * back + forwardX * side));
                if (pos == null || Math.abs(pos.getY() - victim.getBlockY()) > 3) {
                    continue;
                }
                Vec3 head = new Vec3(pos.getX() + 0.5, pos.getY() + 2.6, pos.getZ() + 0.5).subtract(eye);
                // A dot product of 0.3 or more means the head lies within about 72.5 degrees of
                // the gaze, where the victim would see it appear.
                if (head.lengthSqr() > 1.0E-4 && head.normalize().dot(gaze) >= 0.3) {
                    continue;
                }
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        stalker.getX(), stalker.getY() + 1.2, stalker.getZ(), 25, 0.3, 0.9, 0.3, 0.02);
                float yaw = (float) (Math.toDegrees(Math.atan2(victim.getZ() - (pos.getZ() + 0.5),
                        victim.getX() - (pos.getX() + 0.5))) - 90.0);
                stalker.getNavigation().stop();
                Compat.placeAt(stalker, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
                level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        stalker.getX(), stalker.getY() + 1.2, stalker.getZ(), 18, 0.3, 0.9, 0.3, 0.02);
                level.playSound(null, stalker.getX(), stalker.getY() + 2.0, stalker.getZ(),
                        Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.7F, 0.5F);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a target offset in a random direction, 2 to 4 blocks from lastSeen, or 5 to 9 blocks
     * from the victim's current position when nothing was seen. It then runs 400 ticks of search
     * and resets every per-search latch and set.
     */
    private void beginSearch(ServerPlayer victim) {
        Vec3 target = lastSeen != null ? lastSeen : victim.position();
        double angle = stalker.getRandom().nextDouble() * Math.PI * 2D;
        double deviation = lastSeen != null ? 2.0 + stalker.getRandom().nextDouble() * 2.0
                : 5.0 + stalker.getRandom().nextDouble() * 4.0;
        searchTarget = target.add(Math.cos(angle) * deviation, 0, Math.sin(angle) * deviation);
        searchTicks = 400;
        lookAroundTicks = 0;
        walkTicks = 0;
        noiseFollows = 0;
        saidWhereAreYou = false;
        lookPoint = null;
        // Only sounds after this moment draw the search, so noise the victim made before hiding is
        // ignored.
        noiseThreshold = stalker.level().getGameTime();
        distractions = 0;
        flying.clear();
        landed.clear();
        // Arama başlarken zaten var olan mermiler yok sayılır; sonra fırlatılanlar dikkat çeker.
        for (Entity e : thrownByVictim(victim)) {
            landed.add(e.getId());
        }
        checkingSpot = null;
        spotsChecked.clear();
        paintingId = -1;
        paintingsChecked = false;
        carpetsChecked = false;
        roomsVisited.clear();
        wardrobeTarget = null;
        wardrobesOpened.clear();
        breathsHeard = 0;
        stalker.getNavigation().stop();
    }

    /**
     * Each tick runs these steps in order, and the first one that acts ends the tick: found
     * checks, timeout, wardrobe, breathing, painting, distractions, look-around, then walking
     * toward searchTarget.
     */
    private void tickSearch(ServerPlayer victim, StalkerProfile profile) {
        searchTicks--;
        learnHouse(victim);

        double distSqr = stalker.distanceToSqr(victim);
        // Görüş altındaki kurban çok yakınsa ya da saklanmıyorsa bulunur.
        if ((distSqr < 2.6 || !isHiding(victim) && distSqr < 20 * 20)
                && stalker.getSensing().hasLineOfSight(victim) && !Wardrobes.isInside(victim)) {
            onFound(victim, profile);
            return;
        }

        // Defterdeki saklanma yerine bakarken kurban oradaysa yakalanır.
        if (checkingSpot != null && stalker.blockPosition().distSqr(checkingSpot) < 20
                && victim.blockPosition().distSqr(checkingSpot) < 6.5) {
            victim.sendSystemMessage(Component.translatable("araz.saklanma_biliniyor")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            certainTicks = 300;
            onFound(victim, profile);
            return;
        }

        // Arama süresi dolduysa saklanma yerini ve çıkışı hatırlayıp gider.
        if (searchTicks <= 0) {
            // The notebook and house map learn where the victim hid only if they are within 24
            // blocks when time runs out.
            rememberHidingSpot(victim, distSqr);
            if (stalker.level() instanceof ServerLevel hideLevel && distSqr < 24 * 24) {
                HouseMap.markHide(hideLevel, victim.getUUID(), victim.blockPosition());
            }
            rememberExit(victim);
            stalker.vanish();
            return;
        }

        if (wardrobeTarget != null && openWardrobe(victim, profile)) {
            return;
        }

        // Yakındaki kurbanın nefesini duyabilir.
        if (searchTicks % 40 == 0 && distSqr < 36 && heardBreathing(victim, profile)) {
            return;
        }

        if (paintingId >= 0 && tearPainting()) {
            return;
        }

        // Fırlatılan eşya, ses ya da zil dikkatini dağıtır.
        if (searchTicks % 5 == 0 && distractions < 3) {
            Vec3 sound = pollDistraction(victim);
            if (sound != null) {
                distractions++;
                searchTarget = sound;
                checkingSpot = null;
                paintingId = -1;
                lookAroundTicks = 0;
                walkTicks = 0;
                searchTicks = Math.max(searchTicks, 240);
                noiseThreshold = stalker.level().getGameTime();
                stalker.level().playSound(null, stalker.getX(), stalker.getY() + 2.0D,
                        stalker.getZ(), Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.6F, 0.8F);
                return;
            }
        }

        if (lookAroundTicks > 0) {
            lookAroundTicks--;
            stalker.getNavigation().stop();
            // A new random look point is picked at the start and then every 25 ticks, six blocks
            // around at just below eye height.
            if (lookPoint == null || lookAroundTicks % 25 == 0) {
                double angle = stalker.getRandom().nextDouble() * Math.PI * 2D;
                lookPoint = new Vec3(stalker.getX() + Math.cos(angle) * 6.0, stalker.getEyeY() - 0.5,
                        stalker.getZ() + Math.sin(angle) * 6.0);
            }
            stalker.getLookControl().setLookAt(lookPoint.x, lookPoint.y, lookPoint.z, 30F, 30F);
            if (lookAroundTicks % 25 == 0) {
                stalker.gesture(stalker.getRandom().nextFloat() < 0.3F ? 4 : 3, 26);
            }

            // Yeni bir ses duyulmuşsa o kaynağa gider (en fazla iki kez).
            if (lookAroundTicks % 20 == 0 && noiseFollows < 2) {
                BlockPos noisePos = HauntManager.lastNoise(victim, noiseThreshold);
                if (noisePos != null && noisePos.distSqr(stalker.blockPosition()) < 32 * 32) {
                    noiseFollows++;
                    noiseThreshold = stalker.level().getGameTime();
                    double angle = stalker.getRandom().nextDouble() * Math.PI * 2D;
                    searchTarget = Vec3.atBottomCenterOf(noisePos).add(Math.cos(angle) * 1.5, 0, Math.sin(angle) * 1.5);
                    lookAroundTicks = 0;
                    walkTicks = 0;
                    searchTicks = Math.max(searchTicks, 200);
                    stalker.level().playSound(null, stalker.getX(), stalker.getY() + 2.0D, stalker.getZ(),
                            Araz.MURMUR_SOUND, SoundSource.HOSTILE, 0.6F, 0.8F);
                    return;
                }
            }

            if (lookAroundTicks == 0) {
                // The sources are tried in order, and the first one that sets a target wins.
                // Notebook spots and wardrobes can use up a candidate even when they decline.
                if (checkKnownSpot(victim) || checkWardrobes(victim) || checkHouseRooms(victim)
                        || checkPaintings(victim) || checkCarpets(victim)) {
                    return; // yeni hedefe gidilir
                }
                // Bakılacak yer kalmadıysa arama biter.
                searchTicks = Math.min(searchTicks, 1);
            }
            return;
        }

        walkTicks++;
        // Walks at 85% of the stalk speed, but never slower than 0.7.
        boolean path = walkTo(searchTarget.x, searchTarget.y, searchTarget.z,
                Math.max(0.7D, profile.stalkSpeed() * 0.85D));
        // The walk ends when no path is found, after 140 walk ticks, or within about 1.58 blocks
        // of the target. It then looks around for 100 to 200 ticks, since nextInt(101) gives 0 to
        // 100.
        if (!path || walkTicks > 140 || stalker.position().distanceToSqr(searchTarget) < 2.5) {
            stalker.getNavigation().stop();
            lookAroundTicks = 100 + stalker.getRandom().nextInt(101);
            lookPoint = null;
            // The voice line plays on the first stop of each search only.
            if (!saidWhereAreYou) {
                saidWhereAreYou = true;
                VoiceLines.say(victim, VoiceLine.WHERE_ARE_YOU,
                        stalker.getX(), stalker.getEyeY(), stalker.getZ());
            }
        }
    }

    /** Kurban bulunduğunda aramayı bitirip kovalamaya döner. */
    private void onFound(ServerPlayer victim, StalkerProfile profile) {
        searchTicks = 0;
        lookAroundTicks = 0;
        hiddenTicks = 0;
        hideCooldown = 200;
        unseenTicks = 0;
        knowsWhere = true;
        checkingSpot = null;
        paintingId = -1;
        if (stalker.level() instanceof ServerLevel foundLevel) {
            learnTricks(foundLevel, victim);
        }
        huntTicks = Math.min(huntTicks, Math.max(0, patience(victim, profile) - 300));
        noPathTicks = 0;
        measuredPos = null;
        stalker.level().playSound(null, stalker.getX(), stalker.getY(), stalker.getZ(),
                Araz.STARE_SOUND, SoundSource.HOSTILE, 1.4F, 0.8F);
        VoiceLines.say(victim, VoiceLine.I_SAW_YOU, stalker.getX(), stalker.getEyeY(), stalker.getZ());
    }

    /**
     * Prefix of hiding-spot keys in the tracker, in the same "x,y,z" format as exits.
     */
    static final String SPOT_PREFIX = "_s:";

    /**
     * Last door, trapdoor or gate the victim stood in. noteExit sets it and rememberExit consumes
     * it.
     */
    private BlockPos lastExit;

    /**
     * Remaining ticks of the current intercept run, starting from 160.
     */
    private int interceptTicks;
    private BlockPos interceptExit;

    /**
     * Key of the enchantment that, on a totem, stops it from being taken. It is looked up in the
     * level's registry at use time.
     */
    private static final ResourceKey<Enchantment> ARAZPROOF = ResourceKey.create(Registries.ENCHANTMENT,
            Araz.id("araz_gecirmez"));

    /** Totem bu büyüyle korunuyorsa alınamaz. */
    private static boolean isProtected(ServerLevel level, ItemStack stack) {
        // Any stack that is not a totem of undying is never reported as protected.
        if (!stack.is(Items.TOTEM_OF_UNDYING)) {
            return false;
        }
        Optional<Holder.Reference<Enchantment>> holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ARAZPROOF);
        // If the enchantment is not in the registry, the lookup is empty and the totem counts as
        // unprotected.
        return holder.isPresent() && EnchantmentHelper.getItemEnchantmentLevel(holder.get(), stack) > 0;
    }

    private static boolean hasTotem(ServerLevel level, ServerPlayer victim) {
        // Both hands are checked. Only an unprotected totem counts, matching what stealTotems will
        // remove.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = victim.getItemInHand(hand);
            if (stack.is(Items.TOTEM_OF_UNDYING) && !isProtected(level, stack)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- execution

    private void beginExecution(ServerLevel level, ServerPlayer victim) {
        executing = true;
        executionElapsed = 0;
        totemItem = null;
        stalker.setExecutionTicks(1);
        stalker.setExecutionVictimId(victim.getId());

        stalker.getNavigation().stop();

        // Totemleri elden alır ve kurbanın önüne geçer.
        stealTotems(level, victim);
        placeAt(level, victim, facingDir(victim));

        victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, EXECUTION_DURATION + 10, 10));
        victim.addEffect(new MobEffectInstance(MobEffects.DARKNESS, EXECUTION_DURATION + 60, 0));

        ArazSpeechPayload.say(victim, "araz.totem",
                Component.translatable("araz.totem")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
    }

    /** Korunmayan totemleri kurbanın elinden alır. @return alınan totem sayısı */
    private static int stealTotems(ServerLevel level, ServerPlayer victim) {
        int count = 0;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = victim.getItemInHand(hand);
            if (stack.is(Items.TOTEM_OF_UNDYING) && !isProtected(level, stack)) {
                victim.setItemInHand(hand, ItemStack.EMPTY);
                count++;
            }
        }
        return count;
    }

    /** İnfaz sahnesini tick tick yürütür; sonunda kurbanı öldürür ya da yalnızca korkutur. */
    private void tickExecution(ServerPlayer victim) {
        stalker.getNavigation().stop();

        // Avcı kurbana kilitli bakar.
        float lockedYaw = (float) (Math.toDegrees(Math.atan2(victim.getZ() - stalker.getZ(), victim.getX() - stalker.getX())) - 90.0D);
        stalker.setYRot(lockedYaw);
        stalker.setYHeadRot(lockedYaw);
        stalker.setYBodyRot(lockedYaw);
        stalker.setXRot(0);

        stalker.setDeltaMovement(Vec3.ZERO);
        executionElapsed++;
        stalker.setExecutionTicks(executionElapsed);

        if (!(stalker.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Kurban çok yaklaşırsa avcı mesafeyi yeniden açar.
        if (stalker.distanceTo(victim) < MIN_CINEMATIC_DISTANCE) {
            // Pushes away from the victim's side. If the two stand on the same spot, the stalker
            // is placed in front of where the victim faces instead.
            Vec3 away = new Vec3(stalker.getX() - victim.getX(), 0, stalker.getZ() - victim.getZ());
            placeAt(serverLevel, victim, away.lengthSqr() > 0.01D ? away.normalize() : facingDir(victim));
        }

        // Avcının sağ elinin konumu.
        Vec3 lookDir = stalker.getLookAngle();
        // (-z, 0, x) is the look direction turned 90 degrees to the right in Minecraft's axes.
        // Facing +Z gives -X, which is the right-hand side.
        Vec3 rightDir = new Vec3(-lookDir.z, 0, lookDir.x).normalize();
        Vec3 palm = stalker.position()
                .add(lookDir.scale(1.3D))
                .add(rightDir.scale(0.35D))
                .add(0, 2.0D, 0);

        // ---- totem kurbandan çıkıp avuca doğru süzülür ----
        if (executionElapsed == EXECUTION_TOTEM_AT) {
            Vec3 startPos = new Vec3(victim.getX(), victim.getEyeY() - 0.4D, victim.getZ());
            totemItem = new net.minecraft.world.entity.item.ItemEntity(
                    serverLevel, startPos.x, startPos.y, startPos.z,
                    new ItemStack(Items.TOTEM_OF_UNDYING));
            totemItem.setNoGravity(true);
            // Each tick moves 1/13 of the gap, so the totem covers roughly that distance by tick
            // 44, when it is snapped onto the palm anyway.
            totemItem.setDeltaMovement(palm.subtract(startPos).scale(1 / 13.0));
            // 32767 is the pickup delay item entities treat as never pickable, so the victim
            // cannot grab the totem back.
            totemItem.setPickUpDelay(Short.MAX_VALUE);
            serverLevel.addFreshEntity(totemItem);
            serverLevel.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.TOTEM_USE, SoundSource.HOSTILE, 1.2F, 0.45F);
            serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    victim.getX(), victim.getY() + 1.0D, victim.getZ(), 40, 0.4D, 0.7D, 0.4D, 0.25D);
        }

        if (executionElapsed == EXECUTION_TOTEM_AT + 4) {
            serverLevel.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    Araz.GLITCH_SOUND, SoundSource.HOSTILE, 0.6F, 1.0F);
        }

        // ---- totem avuca varır ----
        if (executionElapsed == EXECUTION_TOTEM_IN_PALM_AT && totemItem != null && totemItem.isAlive()) {
            totemItem.setNoGravity(true);
            totemItem.setDeltaMovement(Vec3.ZERO);
            serverLevel.playSound(null, stalker.getX(), stalker.getY() + 2.0D, stalker.getZ(),
                    SoundEvents.ITEM_PICKUP,
                    SoundSource.HOSTILE, 0.8F, 0.6F);
        }

        // ---- avuçta hafifçe salınarak tutulur ----
        if (executionElapsed >= EXECUTION_TOTEM_IN_PALM_AT && executionElapsed < EXECUTION_THROW_AT && totemItem != null && totemItem.isAlive()) {
            // The sway stays within ±0.035 blocks around the palm until the throw.
            double sway = Math.sin(executionElapsed * 0.35D) * 0.035D;
            totemItem.setPos(palm.x, palm.y + sway, palm.z);
            totemItem.setDeltaMovement(Vec3.ZERO);
        }

        // ---- totem kararır ----
        if (executionElapsed == EXECUTION_DARKEN_AT) {
            if (totemItem != null && totemItem.isAlive()) {
                // Only the item stack is swapped, so the same floating entity turns dark in place.
                totemItem.setItem(new ItemStack(Araz.DARKENED_TOTEM));
            }
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                    palm.x, palm.y, palm.z, 12, 0.12D, 0.12D, 0.12D, 0.015D);
            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    palm.x, palm.y, palm.z, 6, 0.1D, 0.1D, 0.1D, 0.02D);
            serverLevel.playSound(null, palm.x, palm.y, palm.z,
                    SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.HOSTILE, 1.2F, 0.75F);
        }

        // ---- kararmış totemi yana fırlatır ----
        if (executionElapsed == EXECUTION_THROW_AT) {
            // If the floating totem was lost, a dark totem is spawned at the palm so the throw
            // still shows.
            if (totemItem == null || !totemItem.isAlive()) {
                totemItem = new net.minecraft.world.entity.item.ItemEntity(serverLevel, palm.x, palm.y, palm.z,
                        new ItemStack(Araz.DARKENED_TOTEM));
                totemItem.setPickUpDelay(Short.MAX_VALUE);
                serverLevel.addFreshEntity(totemItem);
            }
            totemItem.setNoGravity(false);
            // Thrown mostly to the stalker's right, a little forward, and slightly upward, with
            // gravity turned back on.
            totemItem.setDeltaMovement(rightDir.x * 0.32D + lookDir.x * 0.1D,
                    0.16D, rightDir.z * 0.32D + lookDir.z * 0.1D);
            serverLevel.playSound(null, palm.x, palm.y, palm.z,
                    SoundEvents.ENDER_PEARL_THROW,
                    SoundSource.HOSTILE, 1.0F, 0.6F);
        }

        // ---- totem parçalanır ----
        if (executionElapsed == EXECUTION_PULVERIZE_AT) {
            // The shatter effect plays where the thrown totem has landed, or at the palm if it no
            // longer exists.
            Vec3 breakPos = totemItem != null && totemItem.isAlive()
                    ? totemItem.position().add(0, 0.2D, 0) : palm;
            if (totemItem != null && totemItem.isAlive()) {
                totemItem.discard();
            }
            totemItem = null;
            serverLevel.sendParticles(
                    new net.minecraft.core.particles.ItemParticleOption(
                            ParticleTypes.ITEM, Araz.DARKENED_TOTEM),
                    breakPos.x, breakPos.y, breakPos.z, 25, 0.15D, 0.15D, 0.15D, 0.08D);
            serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                    breakPos.x, breakPos.y, breakPos.z, 10, 0.15D, 0.15D, 0.15D, 0.05D);
            serverLevel.playSound(null, breakPos.x, breakPos.y, breakPos.z,
                    SoundEvents.ITEM_BREAK.value(),
                    SoundSource.HOSTILE, 1.2F, 0.7F);
        }

        if (executionElapsed == EXECUTION_PULVERIZE_AT + 2) {
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    stalker.getX(), stalker.getY() + 3.4D, stalker.getZ(), 45, 0.7D, 0.5D, 0.7D, 0.35D);
            serverLevel.playSound(null, stalker.getX(), stalker.getY(), stalker.getZ(),
                    SoundEvents.WARDEN_SONIC_CHARGE,
                    SoundSource.HOSTILE, 1.1F, 0.55F);
        }

        if (executionElapsed == EXECUTION_KILL_AT) {
            serverLevel.playSound(null, stalker.getX(), stalker.getY() + 2.0D, stalker.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.HOSTILE, 1.4F, 0.5F);
        }

        // ---- sıklaşan ve yükselen kalp atışı ----
        if (executionElapsed == 20 || executionElapsed == 40
                || executionElapsed == EXECUTION_DARKEN_AT - 1 || executionElapsed == 66
                || executionElapsed == EXECUTION_PULVERIZE_AT + 2
                || executionElapsed == 80 || executionElapsed == 85
                || executionElapsed == EXECUTION_KILL_AT - 4 || executionElapsed == EXECUTION_KILL_AT - 1) {
            float progress = executionElapsed / (float) EXECUTION_DURATION;
            serverLevel.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.HOSTILE, 0.6F + progress * 0.6F, 0.8F + progress * 0.6F);
        }

        if (executionElapsed < EXECUTION_DURATION) {
            return;
        }

        // Totems are taken again here, in case the victim moved one into a hand during the scene.
        if (ModConfig.get().damagePercentValue() > 0) {
            stealTotems(serverLevel, victim);
        }
        // ---- son darbe ----
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                victim.getX(), victim.getY() + 0.2D, victim.getZ(), 40, 0.6D, 0.15D, 0.6D, 0.12D);
        serverLevel.sendParticles(ParticleTypes.SQUID_INK,
                victim.getX(), victim.getY() + 1.0D, victim.getZ(), 25, 0.4D, 0.5D, 0.4D, 0.2D);
        serverLevel.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 1.3F, 0.6F);
        Platform.I.sendToPlayer(victim, JumpscarePayload.INSTANCE);

        // Hasar kapalıysa yalnızca korkutup gider.
        if (ModConfig.get().damagePercentValue() == 0) {
            stalker.vanish();
            return;
        }
        // A 1000-point hit comes first. If the victim survives it, a generic kill for
        // Float.MAX_VALUE follows, and then the death trace and a delayed giggle.
        Compat.damage(victim, serverLevel, serverLevel.damageSources().mobAttack(stalker), 1000.0F);
        if (victim.isAlive()) {
            Compat.damage(victim, serverLevel, serverLevel.damageSources().genericKill(), Float.MAX_VALUE);
        }
        HauntManager.deathTrace(serverLevel, victim.blockPosition());
        HauntManager.playLater(victim, Araz.GIGGLE_SOUND, 30);
        stalker.vanish();
    }
}
