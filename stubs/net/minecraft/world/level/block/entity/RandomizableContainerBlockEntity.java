// Stand-in for Minecraft's RandomizableContainerBlockEntity (no registry serves Minecraft): item slots, filled from a loot table on first access.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements RandomizableContainer {
    private final ItemStack[] items;
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    @Override
    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
    }

    public void unpackLootTable() {
        // Unlike Minecraft, takes no player, so loot is rolled without the opener's context and no
        // loot trigger fires.
        if (lootTable == null || !(level instanceof ServerLevel sl)) return;
        LootTable table = sl.getServer().reloadableRegistries().getLootTable(lootTable);
        lootTable = null;
        table.fill(this, RandomSource.create(lootTableSeed));
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable();
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable();
        items[slot] = stack;
        setChanged();
    }
}
