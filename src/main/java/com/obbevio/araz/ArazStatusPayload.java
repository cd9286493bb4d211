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
 * Araz'ın oyuncuya göre durumunu ve anı sayaçlarını eklentisi olan istemcilere gönderir.
 *
 * @param status           0=KİLİTLİ, 1=AÇIK, 2=AVLANIYOR, 3=ÖLÜ
 * @param deaths           "_ani_olum" gözlem değeri
 * @param returns          "_ani_donus" gözlem değeri
 * @param summons          "_ani_cagri" gözlem değeri
 * @param lastEvent        son olayın kodu (EVENT_*)
 * @param lastEventMinutes "_ani_son_olay_dk" gözlem değeri
 */
public record ArazStatusPayload(
        int status, int deaths, int returns, int summons, int lastEvent, int lastEventMinutes
) implements ArazPacket {

    /** Durum kodları. */
    public static final int LOCKED = 0;
    public static final int OPEN = 1;
    public static final int HUNTING = 2;
    public static final int DEAD = 3;

    /** Son olay kodları. */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_DEATH = 1;
    public static final int EVENT_RETURN = 2;
    public static final int EVENT_SUMMON = 3;

    public static final CustomPacketPayload.Type<ArazStatusPayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("durum"));

    public static final StreamCodec<ByteBuf, ArazStatusPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ArazStatusPayload::status,
                    ByteBufCodecs.VAR_INT, ArazStatusPayload::deaths,
                    ByteBufCodecs.VAR_INT, ArazStatusPayload::returns,
                    ByteBufCodecs.VAR_INT, ArazStatusPayload::summons,
                    ByteBufCodecs.VAR_INT, ArazStatusPayload::lastEvent,
                    ByteBufCodecs.VAR_INT, ArazStatusPayload::lastEventMinutes,
                    ArazStatusPayload::new);
    public static final ArazPacketType<ArazStatusPayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

    /** İstemci dinleyicisi; sunucu tarafında null kalır. */
    public static volatile Consumer<ArazStatusPayload> clientListener;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Oyuncu başına son gönderilen durum.
    private static final Map<UUID, ArazStatusPayload> LAST_SENT = new ConcurrentHashMap<>();
    /** Oyuncunun sunakta son çağrısının oyun zamanı. */
    private static final Map<UUID, Long> LAST_ALTAR_SUMMON = new ConcurrentHashMap<>();
    /** Sunak çağrısından sonra durumun AÇIK gösterildiği süre. */
    private static final long AFTER_ALTAR_TICKS = 20L * 60; // 60 sn

    /** Oyuncu için durum kodunu hesaplar. */
    public static int compute(ServerLevel level, ServerPlayer player) {
        ArazTracker tr = ArazTracker.get(level.getServer());
        // Precedence is DEAD, then LOCKED, then the altar window, then the hunting check.
        if (tr.isSlain(player.getUUID())) return DEAD;
        if (!tr.isIntroDone(player.getUUID())) return LOCKED;
        // The default is Long.MIN_VALUE / 2 so the subtraction cannot overflow. With
        // Long.MIN_VALUE, gameTime minus it would wrap negative and show OPEN forever.
        long since = level.getGameTime() - LAST_ALTAR_SUMMON.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
        // AFTER_ALTAR_TICKS is 1200 ticks, or 60 seconds. During that window OPEN is returned even
        // if an Araz is hunting.
        if (since < AFTER_ALTAR_TICKS) return OPEN;
        // 96 blok içinde bu oyuncuyu avlayan canlı bir Araz var mı?
        var hunting = level.getEntitiesOfClass(ArazEntity.class, player.getBoundingBox().inflate(96.0),
                e -> e.isAlive() && e.getVictim() == player && e.isHuntMode());
        // The victim is compared by reference to this player object.
        return hunting.isEmpty() ? OPEN : HUNTING;
    }

    /** Sunak çağrısının zamanını kaydeder. */
    public static void summonedAtAltar(ServerLevel level, ServerPlayer player) {
        LAST_ALTAR_SUMMON.put(player.getUUID(), level.getGameTime());
    }

    /**
     * Durumu yeniden üretir; değiştiyse (veya force verildiyse) ve oyuncu
     * paketi alabiliyorsa gönderir.
     */
    public static void update(ServerLevel level, ServerPlayer player, boolean force) {
        ArazTracker t = ArazTracker.get(level.getServer());
        UUID u = player.getUUID();
        // lastEvent comes from the "_ani_son_olay" observation, read as one of the EVENT_* codes.
        ArazStatusPayload payload = new ArazStatusPayload(compute(level, player),
                t.observation(u, "_ani_olum"),
                t.observation(u, "_ani_donus"),
                t.observation(u, "_ani_cagri"),
                t.observation(u, "_ani_son_olay"),
                t.observation(u, "_ani_son_olay_dk"));
        // The entry is stored even when canSendTo is false. After the channel opens, an unchanged
        // state is sent only with force.
        ArazStatusPayload prev = LAST_SENT.put(u, payload);
        // equals compares all six record fields. On the first call prev is null, so the payload
        // always differs.
        if ((force || !payload.equals(prev)) && Platform.I.canSendTo(player, PACKET_TYPE)) {
            Platform.I.sendToPlayer(player, payload);
        }
    }

    /**
     * Clears both maps, so a returning player starts with no altar window and a fresh first send.
     */
    public static void forget(UUID player) {
        LAST_SENT.remove(player);
        LAST_ALTAR_SUMMON.remove(player);
    }

    public static void reset() {
        LAST_SENT.clear();
        LAST_ALTAR_SUMMON.clear();
    }
}
