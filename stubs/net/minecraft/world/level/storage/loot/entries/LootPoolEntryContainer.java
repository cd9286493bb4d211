// Stand-in for Minecraft's LootPoolEntryContainer (no registry serves Minecraft): one weighted choice in a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public abstract class LootPoolEntryContainer {
    /**
     * Weight sits on this base class here; Minecraft keeps weight on singleton entries and gives
     * this base class the conditions.
     */
    protected final int weight;

    protected LootPoolEntryContainer(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public abstract List<ItemStack> create(RandomSource random);

    public abstract static class Builder<T extends Builder<T>> {
        protected int weight = 1;

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        protected abstract T getThis();

        public abstract LootPoolEntryContainer build();
    }
}
