package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Dolaba giriş (USE): kapıyı açıp seni içeri çeker, arkanda kapanır.
 * İçerideyken pozisyon KİLİTLİ; ÇÖMELMEK (sneak) seni dışarı çıkarır.
 * Kapı animasyonu {@link WardrobeDoors} ile oynatılır.
 */
public final class Wardrobes {
    private Wardrobes() {}

    /** Boyut başına dolap → kapanma tick'i. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> CLOSE_AT = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Per dimension: the tick at which the opening door swing starts.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> SWING_AT = new java.util.concurrent.ConcurrentHashMap<>();
    /** Kapı animasyonu BİTEN tick: bu tickte kapı modeli kaldırılır, blockstate KAPALI'ya çekilir. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> GONE_AT = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Length of one door swing in ticks. A closing wardrobe keeps OPEN for this long before
     * GONE_AT sets it closed.
     */
    private static final int SWING_TICKS = 5;

    /** Bu boyutun dolap→tick-anı haritası (yoksa üretir). */
    private static Map<BlockPos, Long> of(Map<ResourceKey<Level>, Map<BlockPos, Long>> all, ServerLevel level) {
        // Each dimension gets its own concurrent map, created on first use.
        return all.computeIfAbsent(level.dimension(), k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    /** Kapıyı aç + belirli süre açık tutacak planı kaydet. */
    static void openDoors(ServerLevel level, BlockPos pos, int ticks) {
        BlockState state = level.getBlockState(pos);
        if (!isWardrobe(state)) return;
        // The map key must not change after insertion, so a mutable pos is copied.
        BlockPos key = pos.immutable();
        if (!state.getValue(WardrobeBlock.OPEN)) {
            level.setBlock(pos, state.setValue(WardrobeBlock.OPEN, true), Block.UPDATE_ALL);
            if (WardrobeDoors.animated()) {
                // açılış salınımı 1 tick SONRA başlar
                WardrobeDoors.spawn(level, key, state.getValue(HorizontalDirectionalBlock.FACING));
                // The opening swing is set for the next tick, after the spawned model exists.
                of(SWING_AT, level).put(key, level.getGameTime() + 1);
            }
        } else if (of(GONE_AT, level).remove(key) != null) {
            // hâlâ açık ama kapanma animasyonu sürüyordu: bekleyen kaldırmayı
            // iptal et, kapıyı yeniden açılış yönünde salla.
            WardrobeDoors.swing(level, key, state.getValue(HorizontalDirectionalBlock.FACING), true, SWING_TICKS);
        }
        // A later call never shortens a deadline. Example: close planned at 100, call at tick 50
        // with 20 gives 70, and 100 is kept.
        of(CLOSE_AT, level).merge(key, level.getGameTime() + ticks, Math::max);
    }

    private static void tickDoors(ServerLevel level, long now) {
        // açılış salınımı zamanı gelince başlatılır
        of(SWING_AT, level).entrySet().removeIf(e -> {
            // Due entries are dropped even if the block is no longer a wardrobe.
            if (now < e.getValue()) return false;
            BlockState st = level.getBlockState(e.getKey());
            if (isWardrobe(st)) WardrobeDoors.swing(level, e.getKey(), st.getValue(HorizontalDirectionalBlock.FACING), true, SWING_TICKS);
            return true;
        });
        of(CLOSE_AT, level).entrySet().removeIf(e -> {
            // Entries in unloaded chunks stay until the chunk loads again.
            if (now < e.getValue() || !level.isLoaded(e.getKey())) return false;
            BlockState st = level.getBlockState(e.getKey());
            if (isWardrobe(st) && st.getValue(WardrobeBlock.OPEN)) {
                if (WardrobeDoors.animated()) {
                    // kapanış salınımı; süre dolunca model kaldırılır + blockstate kapatılır
                    WardrobeDoors.swing(level, e.getKey(), st.getValue(HorizontalDirectionalBlock.FACING), false, SWING_TICKS);
                    // Example: a close at tick 200 removes the model and sets closed at 205. An
                    // openDoors call before then cancels it.
                    of(GONE_AT, level).put(e.getKey(), now + SWING_TICKS);
                } else {
                    level.setBlock(e.getKey(), st.setValue(WardrobeBlock.OPEN, false), Block.UPDATE_ALL);
                }
                level.playSound(null, e.getKey(), SoundEvents.WOODEN_DOOR_CLOSE, SoundSource.BLOCKS, 0.6F, 0.9F);
            }
            // A due, loaded entry is always dropped, even if the block was already closed or
            // replaced.
            return true;
        });
        // kapanış animasyonu bitti: modeli kaldır + kapıyı kapat
        of(GONE_AT, level).entrySet().removeIf(e -> {
            // Runs after CLOSE_AT, and new entries are at least SWING_TICKS ahead, so one tick
            // never starts and ends a swing.
            if (now < e.getValue()) return false;
            WardrobeDoors.remove(level, e.getKey());
            BlockState st = level.getBlockState(e.getKey());
            if (isWardrobe(st) && st.getValue(WardrobeBlock.OPEN)) {
                level.setBlock(e.getKey(), st.setValue(WardrobeBlock.OPEN, false), Block.UPDATE_ALL);
            }
            return true;
        });
    }

    /** Giriş sahnesindeki ya da istemcide geçişte görünen oyuncu mu. */
    public static boolean isPassing(Player player) {
        // The server side uses ENTERING, and the client side uses clientPassing.
        return ENTERING.containsKey(player.getUUID()) || player.getUUID().equals(clientPassing);
    }

    /** İstemci tarafında: o an dolaba geçen oyuncu. */
    public static volatile UUID clientPassing;

    /** İçeridekiler (sunucu sürer, pozisyonu kilitler). */
    private static final Map<UUID, BlockPos> INSIDE = new java.util.concurrent.ConcurrentHashMap<>();

    public static boolean isInside(Player player) {
        return INSIDE.containsKey(player.getUUID());
    }

    static BlockPos wardrobeOf(Player player) {
        return INSIDE.get(player.getUUID());
    }

    static boolean isWardrobe(BlockState state) {
        // While Araz.WARDROBE is null, no block counts as a wardrobe.
        return Araz.WARDROBE != null && state.is(Araz.WARDROBE);
    }

    /** Dolaba sneak DEĞİLKEN USE: girişi başlatır. Dolap değilse, sneak ya da
     * izleyici ise PASS döner. */
    static InteractionResult onUse(Player player, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isWardrobe(state) || player.isShiftKeyDown() || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // A client, or a player already inside, gets SUCCESS with no entry.
        if (player instanceof ServerPlayer sp && !isInside(sp)) {
            enter(sp, pos, state);
        }
        return InteractionResult.SUCCESS;
    }

    /** Yüz yönü → yaw. */
    private static float yawFacing(Direction d) {
        return d.toYRot();
    }

    /** Süren bir girişin durumu: dolap, başlangıç konumu ve yönü, geçen tick. */
    private record Entering(BlockPos pos, Vec3 from, float fromYaw, int tick) {}

    private static final Map<UUID, Entering> ENTERING = new java.util.concurrent.ConcurrentHashMap<>();
    private static final int ENTER_TICKS = 16;

    private static void enter(ServerPlayer player, BlockPos pos, BlockState state) {
        // A second USE during the scene is ignored.
        if (ENTERING.containsKey(player.getUUID())) return;
        ServerLevel level = player.level();
        // istemciye sahneyi bildir: dolabın konumu + ön yüzü
        Platform.I.sendToPlayer(player,
                new WardrobeScenePayload(pos.asLong(), state.getValue(HorizontalDirectionalBlock.FACING).get3DDataValue()));
        player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
        // Twenty ticks outlast the 16-tick scene. At its end CLOSE_AT is set to close anyway.
        openDoors(level, pos, 20);
        // dolap kapısı açılır
        level.playSound(null, pos, SoundEvents.WOODEN_DOOR_OPEN, SoundSource.BLOCKS, 0.8F, 0.8F);
        level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.35F, 0.55F);
        ENTERING.put(player.getUUID(), new Entering(pos.immutable(), player.position(), player.getYRot(), 0));
    }

    /** Giriş sahnesinin bir tick'i: süre dolunca oyuncu dolabın içine ışınlanır. */
    private static void tickEntering(ServerLevel level, ServerPlayer p, Entering e) {
        BlockState state = level.getBlockState(e.pos());
        // The scene ends with no teleport. An INSIDE record from tick 11 is then removed by the
        // tick() loop.
        if (!(isWardrobe(state) && p.isAlive())) {
            ENTERING.remove(p.getUUID());
            return;
        }
        Direction front = state.getValue(HorizontalDirectionalBlock.FACING);
        Vec3 inside = new Vec3(e.pos().getX() + 0.5, e.pos().getY(), e.pos().getZ() + 0.5);
        float faceOut = front.toYRot();
        int t = e.tick() + 1;
        // Only tick 6 plays a sound.
        if (t <= 4 || t > 10) { /* başta/sonda: ses yok */ }
        else if (t == 6) {
            level.playSound(null, e.pos(), SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                    SoundSource.PLAYERS, 0.6F, 0.8F); // kapıdan geçiş
        }
        // From here, the INSIDE loop in tick() already pins the player to the wardrobe centre, and
        // sneaking leaves.
        if (t == 11) INSIDE.put(p.getUUID(), e.pos()); // artık "içeride"
        if (t >= ENTER_TICKS) {
            ENTERING.remove(p.getUUID());
            INSIDE.put(p.getUUID(), e.pos());
            p.setDeltaMovement(Vec3.ZERO);
            // The yaw faces out of the wardrobe front.
            p.connection.teleport(inside.x, inside.y, inside.z, faceOut, p.getXRot());
            // kapı da ardından kapanır
            of(CLOSE_AT, level).put(e.pos(), level.getGameTime());
            level.playSound(null, e.pos(), SoundEvents.WOODEN_DOOR_CLOSE, SoundSource.BLOCKS, 0.7F, 0.85F);
        } else {
            // The record is immutable, so it is replaced with the new tick count.
            ENTERING.put(p.getUUID(), new Entering(e.pos(), e.from(), e.fromYaw(), t));
        }
    }

    /**
     * Drops both records, with no teleport and no door change.
     */
    static void release(ServerPlayer player) {
        INSIDE.remove(player.getUUID());
        ENTERING.remove(player.getUUID());
    }

    /** Dışarı çıkış: oyuncu dolabın önüne konur. pulled=true ise öne fırlatılır
     * ve kapı daha uzun açık kalır. */
    static void leave(ServerPlayer player, boolean pulled) {
        // Leaving also ends an entry scene still running, so it cannot put the player back.
        ENTERING.remove(player.getUUID());
        BlockPos pos = INSIDE.remove(player.getUUID());
        if (pos == null) return;
        BlockState state = player.level().getBlockState(pos);
        // If the block is gone, the player exits to the north side.
        Direction front = isWardrobe(state) ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        // önde çıkar
        BlockPos out = pos.relative(front);
        player.connection.teleport(out.getX() + 0.5, out.getY(), out.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        if (pulled) {
            // oyuncuyu öne fırlat
            player.setDeltaMovement(front.getStepX() * 0.6, 0.25, front.getStepZ() * 0.6);
        }
        // kapı açılır
        openDoors(player.level(), pos, pulled ? 60 : 12);
        player.level().playSound(null, pos, SoundEvents.WOODEN_DOOR_OPEN, SoundSource.BLOCKS,
                pulled ? 1.2F : 0.7F, pulled ? 0.6F : 0.9F);
    }

    /** Tick: içerideyken shift'e bas → dışarı; dolap yoksa, oyuncu öldüyse ya da
     * çok uzaklaştıysa kayıt silinir; küçük kaymalar teleport ile geri alınır. */
    static void tick(ServerLevel level) {
        long now = level.getGameTime();
        tickDoors(level, now);
        // giriş sahneleri
        for (Map.Entry<UUID, Entering> e : ENTERING.entrySet()) {
            // Weakly consistent iteration, so tickEntering may put or remove entries meanwhile.
            // Players outside this level are skipped and keep their entries.
            if (level.getPlayerByUUID(e.getKey()) instanceof ServerPlayer p) {
                tickEntering(level, p, e.getValue());
            }
        }
        Iterator<Map.Entry<UUID, BlockPos>> it = INSIDE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, BlockPos> e = it.next();
            if (!(level.getPlayerByUUID(e.getKey()) instanceof ServerPlayer p)) continue;
            BlockPos pos = e.getValue();
            if (!p.isAlive() || p.isSpectator() || !isWardrobe(level.getBlockState(pos))) {
                it.remove(); // dolap yok ya da oyuncu artık içeride sayılmaz
                continue;
            }
            if (p.isShiftKeyDown()) {
                leave(p, false);
                continue;
            }
            double dx = p.getX() - (pos.getX() + 0.5), dz = p.getZ() - (pos.getZ() + 0.5);
            // 16 is 4 blocks squared: more than 4 blocks horizontally or vertically ends the lock.
            if (dx * dx + dz * dz > 16 || Math.abs(p.getY() - pos.getY()) > 4) {
                it.remove(); // çok uzaklaştı (ör. ışınlandı) → kaydı bırak
                continue;
            }
            // küçük kaymaları teleport ile geri al
            if (dx * dx + dz * dz > 0.04 || Math.abs(p.getY() - pos.getY()) > 0.5) {
                p.connection.teleport(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                        p.getYRot(), p.getXRot());
            }
        }
    }

    static void forget(ServerPlayer player) {
        INSIDE.remove(player.getUUID());
        ENTERING.remove(player.getUUID());
    }

    /** Tüm kayıtları temizler. */
    static void reset() {
        // Only the records are cleared. Door models and OPEN blockstates already in the world stay
        // as they are.
        CLOSE_AT.clear();
        SWING_AT.clear();
        GONE_AT.clear();
        INSIDE.clear();
        ENTERING.clear();
    }
}
