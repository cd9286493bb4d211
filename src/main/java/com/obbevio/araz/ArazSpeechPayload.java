package com.obbevio.araz;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;
import com.obbevio.araz.platform.Platform;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Araz'ın söylediği bir sözün çeviri anahtarını istemciye gönderir; kayıtlı
 * sesi olan sözler istemcide seslendirilebilir.
 */
public record ArazSpeechPayload(String key) implements ArazPacket {
    /**
     * Only these three keys have a sound name. null means the key has no recorded voice.
     */
    public static String soundName(String key) {
        if (key == null) return null;
        return switch (key) {
            case "araz.soz.tanisma" -> "tanisma";
            case "araz.sunak.soz.dirildi" -> "sunak_dirildi";
            case "araz.sunak.soz.canli" -> "sunak_canli";
            default -> null;
        };
    }

    /** Verilen dilde bu söz için kayıtlı ses var mı? Yalnızca Türkçe kayıtlar var. */
    public static boolean hasRecordedVoice(String lang, String key) {
        // Only a short language of "tr" counts, so "tr_tr" and "TR" match but "en_us" does not.
        return "tr".equals(shortLanguage(lang)) && soundName(key) != null;
    }

    /** "tr_tr" gibi bir dil kodunun alt çizgiden önceki kısmı, küçük harfle. */
    public static String shortLanguage(String lang) {
        if (lang == null) return "";
        int separator = lang.indexOf('_');
        // separator > 0 keeps the whole string when the underscore is first. "EN_us" gives "en",
        // "_x" stays "_x", and null gives "".
        String value = separator > 0 ? lang.substring(0, separator) : lang;
        return value.toLowerCase(Locale.ROOT);
    }

    public static final CustomPacketPayload.Type<ArazSpeechPayload> TYPE =
            new CustomPacketPayload.Type<>(Araz.id("soz"));

    public static final StreamCodec<ByteBuf, ArazSpeechPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ArazSpeechPayload::key,
            ArazSpeechPayload::new);
    public static final ArazPacketType<ArazSpeechPayload> PACKET_TYPE = new ArazPacketType<>(TYPE, CODEC);

    /** İstemci dinleyicisi; sunucu tarafında null kalır. */
    public static volatile Consumer<ArazSpeechPayload> clientListener;

    public static void say(ServerPlayer player, String key) {
        say(player, key, Component.literal("Araz: ").withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
    }

    /** Verilen metni sohbete yazar ve sözü seslendirme için gönderir. */
    public static void say(ServerPlayer player, String key, Component displayed) {
        player.sendSystemMessage(displayed);
        sendVoiced(player, key);
    }

    /** Metni yazar; sesi yalnızca voiceLinesEnabled açıksa gönderir. */
    public static void whisper(ServerPlayer player, String key, Component displayed) {
        player.sendSystemMessage(displayed);
        // The text is always written. Only the voice packet depends on the config flag.
        if (ModConfig.get().voiceLinesEnabled()) sendVoiced(player, key);
    }

    /** Oyuncu paketi alabiliyorsa söz anahtarını gönderir. */
    public static void sendVoiced(ServerPlayer player, String key) {
        if (player == null) return;
        // Players whose client cannot take this packet get the chat text only. sendVoiced itself
        // does not check the config.
        if (!Platform.I.canSendTo(player,PACKET_TYPE)) return;
        Platform.I.sendToPlayer(player,new ArazSpeechPayload(key));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
