/*
 * Sends a chat header and then the hint for the first stage whose check matches, in this order:
 * slain, intro not done, holding the Last Line, story complete, at least three records read, and
 * otherwise the camp stage. Each branch returns, so every later check can assume the earlier ones
 * failed. A second entry point, altar, prints a fixed set of altar-recipe lines.
 */
package com.obbevio.araz;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Oyuncunun bulunduğu aşamaya göre sohbete kısa bir ipucu yazar.
 */
public final class ArazHelp {

    private ArazHelp() { }

    public static void showHelp(ServerLevel level, ServerPlayer player) {
        ArazTracker tracker = ArazTracker.get(level.getServer());
        UUID u = player.getUUID();
        header(player, "araz.yardim.baslik");

        // Slain is checked first, so a slain player gets only the death and altar hints, whatever
        // else they have done.
        if (tracker.isSlain(u)) {
            line(player, "araz.yardim.olu");
            line(player, "araz.yardim.sunak_ipucu");
            return;
        }
        if (!tracker.isIntroDone(u)) {
            line(player, "araz.yardim.tanisma");
            return;
        }

        Inventory inv = player.getInventory();
        if (inv.contains(new ItemStack(Araz.LAST_LINE))) {
            line(player, "araz.yardim.son");
            return;
        }
        // The number of records read is passed into the ruin and camp translations as a format
        // argument.
        int yazdi = tracker.readRecords(u).size();
        if (tracker.storyComplete(u)) {
            line(player, inv.contains(new ItemStack(Araz.ESSENCE_OF_ARAZ))
                    ? "araz.yardim.dov" : "araz.yardim.oz");
            line(player, "araz.yardim.sunak_ipucu");
            return;
        }
        // Three or more records move the player to the ruin stage: the ruin's coordinates are
        // shown until it is reached, after that only the count; for example, two records read fall
        // through to the camp hints.
        if (yazdi >= 3) {
            if (!tracker.reachedRuin(u)) {
                BlockPos m = PortalRuin.location(level);
                player.sendSystemMessage(Component.translatable("araz.yardim.kalinti",
                        m.getX(), m.getY(), m.getZ(), yazdi)
                        .withStyle(ChatFormatting.GRAY));
            } else {
                player.sendSystemMessage(Component.translatable(
                        "araz.yardim.kalinti_sandik", yazdi)
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        if (!tracker.reachedCamp(u)) {
            BlockPos k = Camp.location(level);
            player.sendSystemMessage(Component.translatable("araz.yardim.kamp",
                    k.getX(), k.getY(), k.getZ())
                    .withStyle(ChatFormatting.GRAY));
        } else {
            player.sendSystemMessage(Component.translatable("araz.yardim.kamp_oku", yazdi)
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Sunak tarifini satır satır sohbete yazar. */
    public static void altar(ServerPlayer player) {
        header(player, "araz.sunak.tarif.baslik");
        // Prints the keys araz.sunak.tarif.1, .2, .3, .davet, .dov and .sessizlik in that order.
        for (String k : new String[]{"1", "2", "3", "davet", "dov", "sessizlik"}) {
            line(player, "araz.sunak.tarif." + k);
        }
    }

    private static void header(ServerPlayer player, String key) {
        player.sendSystemMessage(Component.translatable(key)
                .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
    }

    private static void line(ServerPlayer player, String key) {
        player.sendSystemMessage(Component.translatable(key)
                .withStyle(ChatFormatting.GRAY));
    }
}
