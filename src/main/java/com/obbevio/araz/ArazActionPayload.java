package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;
import com.obbevio.araz.platform.Platform;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Eylemlerin kalan sürelerini (saniye) eklentisi olan oyunculara gönderir.
 * Özel kodlar: {@link #AVAILABLE_NOW} (0), {@link #IMPOSSIBLE} (−1),
 * {@link #PATIENCE} (−2).
 */
public record ArazActionPayload(
        int approach, int attack, int leave, int prank, int lights
) implements ArazPacket {

    /** 0 = şu anda kullanılabilir. */
    public static final int AVAILABLE_NOW = 0;
    /** Şu anda mümkün değil. */
    public static final int IMPOSSIBLE = -1;
    /** Sabır gerekiyor. */
    public static final int PATIENCE = -2;

    /** Eylem kimliklerinin sırası. */
    public static final int[] ORDER = {VoiceIntentPayload.APPROACH, VoiceIntentPayload.ATTACK,
            VoiceIntentPayload.LEAVE, VoiceIntentPayload.PRANK, VoiceIntentPayload.LIGHTS};

    public static final CustomPacketPayload.Type<ArazActionPayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("eylem"));

    /**
     * Field order here is the wire order and must match on both sides. VAR_INT carries the
     * negative codes, but each one takes five bytes.
     */
    public static final StreamCodec<ByteBuf, ArazActionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ArazActionPayload::approach,
                    ByteBufCodecs.VAR_INT, ArazActionPayload::attack,
                    ByteBufCodecs.VAR_INT, ArazActionPayload::leave,
                    ByteBufCodecs.VAR_INT, ArazActionPayload::prank,
                    ByteBufCodecs.VAR_INT, ArazActionPayload::lights,
                    ArazActionPayload::new);
    public static final ArazPacketType<ArazActionPayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

    /** İstemci dinleyicisi; sunucu tarafında null kalır. */
    public static volatile Consumer<ArazActionPayload> clientListener;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Eylem kimliğinden (1–5) kalan süreyi okur; bilinmeyen kimlik için −1. */
    public int remaining(int idValue) {
        // Ids follow ORDER. An unknown id yields IMPOSSIBLE, so availableNow is false for it.
        return switch (idValue) {
            case VoiceIntentPayload.APPROACH -> approach;
            case VoiceIntentPayload.ATTACK -> attack;
            case VoiceIntentPayload.LEAVE -> leave;
            case VoiceIntentPayload.PRANK -> prank;
            case VoiceIntentPayload.LIGHTS -> lights;
            default -> IMPOSSIBLE;
        };
    }

    /** Eylem şu anda kullanılabilir mi? */
    public boolean availableNow(int idValue) {
        return remaining(idValue) == AVAILABLE_NOW;
    }

    /** Süreleri {@link HauntManager#actionStatus} sonucundan üretir. */
    public static ArazActionPayload compute(ServerLevel level, ServerPlayer player) {
        int[] d = HauntManager.actionStatus(level, player);
        // Expects at least five entries in ORDER order (approach, attack, leave, prank, lights). A
        // shorter array throws ArrayIndexOutOfBoundsException.
        return new ArazActionPayload(d[0], d[1], d[2], d[3], d[4]);
    }

    // Oyuncu başına son gönderilen durum.
    private static final Map<UUID, ArazActionPayload> LAST_SENT = new ConcurrentHashMap<>();

    /**
     * Durumu hesaplar ve yalnızca kovalar değiştiğinde (veya force verildiğinde)
     * gönderir. Eklentisi olmayan oyuncunun kaydı silinir.
     */
    public static void update(ServerLevel level, ServerPlayer player, boolean force) {
        UUID id = player.getUUID();
        // Dropping the entry means that when the player later gains the addon, prev is null and
        // the first update always sends.
        if (!ArazVoiceHelloPayload.hasAddon(player, PACKET_TYPE)) { LAST_SENT.remove(id); return; }
        ArazActionPayload payload = compute(level, player);
        ArazActionPayload prev = LAST_SENT.get(id);
        // A countdown going from 9 to 6 stays in bucket 2 and sends nothing. Going from 6 to 5
        // moves to bucket 1 and sends.
        if (force || prev == null || !payload.sameBuckets(prev)) {
            LAST_SENT.put(id, payload);
            Platform.I.sendToPlayer(player,payload);
        }
    }

    /** Tüm süreler aynı 5 saniyelik kovada mı? */
    private boolean sameBuckets(ArazActionPayload o) {
        return bucket(approach) == bucket(o.approach)
                && bucket(attack) == bucket(o.attack)
                && bucket(leave) == bucket(o.leave)
                && bucket(prank) == bucket(o.prank)
                && bucket(lights) == bucket(o.lights);
    }

    /** 5 sn'lik kova; 0 ve negatif kodlar olduğu gibi kalır. */
    private static int bucket(int s) {
        // Ceiling division into 5-second buckets: 1–5 gives 1, 6–10 gives 2, so 7 gives (7+4)/5 =
        // 2. Zero and the negative codes pass through unchanged and never equal a positive bucket.
        return s <= 0 ? s : (s + 4) / 5;
    }

    public static void forget(UUID player) { LAST_SENT.remove(player); }

    public static void reset() {
        LAST_SENT.clear();
    }
}
