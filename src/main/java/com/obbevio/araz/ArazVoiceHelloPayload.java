package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;
import com.obbevio.araz.platform.Platform;

import io.netty.buffer.ByteBuf;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * İstemcinin ses eklentisine sahip olduğunu bildirdiği selam paketi.
 */
public record ArazVoiceHelloPayload() implements ArazPacket {

    public static final ArazVoiceHelloPayload INSTANCE = new ArazVoiceHelloPayload();

    public static final CustomPacketPayload.Type<ArazVoiceHelloPayload> TYPE = new CustomPacketPayload.Type<>(Araz.id("voice_merhaba"));
    /**
     * The unit codec writes no bytes, and every decode yields INSTANCE.
     */
    public static final StreamCodec<ByteBuf, ArazVoiceHelloPayload> CODEC = StreamCodec.unit(INSTANCE);

    public static final ArazPacketType<ArazVoiceHelloPayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Selam gönderen oyuncular. */
    private static final Set<UUID> GREETED = ConcurrentHashMap.newKeySet();

    static void onReceived(ServerPlayer player) {
        // Only the first hello is logged, but status and action are resent on every hello.
        if (GREETED.add(player.getUUID())) {
            Araz.LOGGER.info("Araz: Voice greeting received: {}", player.getUUID());
        }
        // Selamdan sonra durum ve eylem bilgisini yeniden gönder.
        ArazStatusPayload.update(Compat.world(player), player, true);
        ArazActionPayload.update(Compat.world(player), player, true);
    }

    /**
     * Oyuncuya bu paket türü gönderilebiliyor mu ve eklentisi var sayılabilir mi:
     * kanal eklentiyi kendisi belli ediyorsa ya da oyuncu selam gönderdiyse.
     */
    static boolean hasAddon(ServerPlayer player, ArazPacketType<?> type) {
        // canSendTo must hold in both cases. The greeting only replaces the channel check when the
        // channel does not reveal the add-on.
        return Platform.I.canSendTo(player, type) && (Platform.I.channelRevealsAddon() || GREETED.contains(player.getUUID()));
    }

    /** Oyuncu ayrıldığında selamını unutur. */
    static void forget(UUID player) {
        GREETED.remove(player);
    }

    /** Tüm selamları temizler. */
    static void reset() {
        GREETED.clear();
    }
}
