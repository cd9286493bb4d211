// Stand-in for Minecraft's LootItemCondition (no registry serves Minecraft): a test a loot pool or entry must pass.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public interface LootItemCondition {
    boolean test(RandomSource random);

    interface Builder {
        LootItemCondition build();
    }
}
