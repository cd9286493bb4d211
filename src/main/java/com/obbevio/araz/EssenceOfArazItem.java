package com.obbevio.araz;

import net.minecraft.world.item.Item;

/** Essence of Araz: dropped by Araz, found in the ruin, forged into the Last Line at the altar. */
public class EssenceOfArazItem extends Item {
    public EssenceOfArazItem(Item.Properties properties) {
        super(properties);
    }
}
