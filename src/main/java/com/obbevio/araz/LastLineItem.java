/*
 * Defines an item whose own behaviour is a fixed tooltip line, plus a static check other code can
 * call to see whether a player holds the registered item in either hand.
 */
package com.obbevio.araz;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** Son Satır eşyası. */
public class LastLineItem extends Item {

    public LastLineItem(Item.Properties properties) {
        super(properties);
    }

    /** Oyuncunun elinde Son Satır var mı. */
    public static boolean heldBy(Player player) {
        // Loops over both hand values and returns on the first stack that is the registered item;
        // empty hands simply fail the check.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(Araz.LAST_LINE)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip,
                                TooltipFlag flag) {
        // Adds one dark aqua italic line from a translation key; stack, context and flag are not
        // read, so every copy shows the same text.
        tooltip.accept(Component.translatable("araz.son_satir.ipucu")
                .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
    }
}
