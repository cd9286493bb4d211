/*
 * Defines an item with fixed stats, a static check for whether a player holds it, and one
 * translated tooltip line.
 */
package com.obbevio.araz;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/** Son Satır kılıcı. */
public class SonSatirItem extends class_1829 {
    public SonSatirItem(class_1792.class_1793 settings) {
        // The tier and the numbers 5 and -2.4f are fixed, so only the settings differ between
        // instances.
        super(class_1834.field_22033, 5, -2.4f, settings);
    }

    public static boolean elinde(class_1657 player) {
        // Checks each hand and returns true at the first stack matching Araz.SON_SATIR, or false
        // if none does.
        for (class_1268 hand : class_1268.values()) {
            if (player.method_5998(hand).method_31574(Araz.SON_SATIR)) return true;
        }
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
        // Appends one translated line with two formatting codes, keeping the earlier tooltip
        // lines.
        tooltip.add(class_2561.method_43471("araz.son_satir.ipucu").method_27695(new class_124[]{class_124.field_1062, class_124.field_1056}));
    }
}
