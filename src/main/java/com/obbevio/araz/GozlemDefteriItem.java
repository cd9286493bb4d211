package com.obbevio.araz;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class GozlemDefteriItem extends class_1792 {
    public GozlemDefteriItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Only the server side has the tracker; on the client the journal is not read and the item
        // still returns its result.
        if (player instanceof class_3222 sp && level instanceof class_3218 sl) {
            GozlemDefteri.oku(sl, sp);
        }
        // The success flag follows the client side check, so the hand swings only where level
        // reports being client side.
        return class_1271.method_29237(player.method_5998(hand), level.method_8608());
    }
}
