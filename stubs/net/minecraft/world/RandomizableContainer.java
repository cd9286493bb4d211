// Stand-in for Minecraft's RandomizableContainer (no registry serves Minecraft): a container filled from a loot table on first open.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer extends Container {
    void setLootTable(ResourceKey<LootTable> table, long seed);

    static void setBlockEntityLootTable(Level level, RandomSource random, BlockPos pos, ResourceKey<LootTable> table) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer c) c.setLootTable(table, random.nextLong());
    }
}
