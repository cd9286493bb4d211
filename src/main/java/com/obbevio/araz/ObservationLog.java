/*
 * Builds the chat report a player gets when reading the observation notebook: it pulls per-player
 * records from the server's ArazTracker, sends one system message per line, then plays a glitch
 * sound. read() picks one of three states, and only the full state lists night and lesson counts,
 * observation counts, discovered places through knowledge() and unlocked abilities. The two line()
 * helpers give those entries their shared gray italic style.
 */
package com.obbevio.araz;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * "Gözlem Defteri" okuması: Araz'ın oyuncu hakkında biriktirdiği notları sohbete döker
 * (gece ve ders sayıları, gözlemler, keşfedilen yerler, açılmış yetenekler).
 */
public final class ObservationLog {

    private ObservationLog() {
    }

    /** Gözlem defterine bakış: notları oyuncuya gönderir. */
    public static void read(ServerLevel level, ServerPlayer player) {
        ArazTracker t = ArazTracker.get(level.getServer());
        UUID id = player.getUUID();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("araz.gunluk.baslik")
                .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
        // Slain is checked before the intro, so a slain player sees only the header and the slain
        // line even if the intro was done.
        if (t.isSlain(id)) {
            lines.add(Component.translatable("araz.gunluk.olu")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        } else if (!t.isIntroDone(id)) {
            lines.add(Component.translatable("araz.gunluk.yok")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else {
            // çok geceli sonuç (önceki gecelerden gelenler)
            lines.add(line("araz.gunluk.geceler", t.nights(id)));
            lines.add(line("araz.gunluk.dersler", t.lessons(id)));
            for (Evolution ability : Evolution.values()) {
                int count = t.observation(id, ability.observation());
                // Abilities with no requirement are left out, as are observations never counted,
                // so a fresh player gets no zero rows.
                if (ability.required() > 0 && count > 0) {
                    lines.add(line("araz.gunluk." + ability.observation(), count));
                }
            }
            // keşfedilmiş bilgiler
            knowledge(t, id, lines);
            // açılmış yetenekler
            List<String> unlocked = new ArrayList<>();
            for (Evolution ability : Evolution.values()) {
                // A second pass over the same abilities, collecting the language keys of those for
                // which unlocked() accepts the current count.
                if (ability.required() > 0 && ability.unlocked(t.observation(id, ability.observation()))) {
                    unlocked.add(ability.langKey());
                }
            }
            if (!unlocked.isEmpty()) {
                Component list = Component.empty();
                // Joins names with commas: keys a and b give translated a, then ", ", then
                // translated b; copy() yields a mutable component to append to.
                for (int i = 0; i < unlocked.size(); i++) {
                    if (i > 0) {
                        list = list.copy().append(", ");
                    }
                    list = list.copy().append(Component.translatable("araz.gunluk.y." + unlocked.get(i)));
                }
                lines.add(Component.translatable("araz.gunluk.yetenek", list)
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            }
            lines.add(Component.translatable("araz.gunluk.son")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        for (Component c : lines) {
            player.sendSystemMessage(c);
        }
        // Passing null as the player excludes no one, so the reader hears the sound too.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.GLITCH_SOUND, SoundSource.PLAYERS, 0.5F, 0.8F);
    }

    /** Keşfedilmiş yer bilgilerini döker. */
    private static void knowledge(ArazTracker t, UUID id, List<Component> lines) {
        if (Habits.bed(t, id) != null) {
            lines.add(line("araz.gunluk.yatak"));
        }
        if (Habits.homeCell(t, id) != null) {
            lines.add(line("araz.gunluk.ev"));
        }
        int mineY = Habits.mineY(t, id);
        // Integer.MIN_VALUE marks that no mine level is known.
        if (mineY != Integer.MIN_VALUE) {
            lines.add(line("araz.gunluk.maden", mineY));
        }
        // keşfedilmiş odalar
        int rooms = 0;
        // Only keys ending in ":n" are counted, so other entries under the same prefix add no
        // rooms.
        for (String k : t.withPrefix(id, "_r:").keySet()) {
            if (k.endsWith(":n")) {
                rooms++;
            }
        }
        if (rooms > 0) {
            lines.add(line("araz.gunluk.odalar", rooms));
        }
        int spots = t.withPrefix(id, "_s:").size();
        if (spots > 0) {
            lines.add(line("araz.gunluk.saklanma", spots));
        }
        // farklı kaçış yolları
        Set<String> ways = new HashSet<>();
        // Exit ways are the union of suffixes from every "_c:" key and from "_x:" keys whose value
        // is 1, deduplicated: "_c:a", "_x:a"=1 and "_x:b"=2 give one way.
        for (String k : t.withPrefix(id, "_c:").keySet()) {
            ways.add(k.substring("_c:".length()));
        }
        t.withPrefix(id, "_x:").forEach((k, v) -> {
            if (v == 1) {
                ways.add(k.substring("_x:".length()));
            }
        });
        int exits = ways.size();
        if (exits > 0) {
            lines.add(line("araz.gunluk.kacis", exits));
        }
    }

    private static Component line(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
    }

    /**
     * Passes the count as the translation argument, with the same style as the key-only overload.
     */
    private static Component line(String key, int count) {
        return Component.translatable(key, count)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
    }
}
