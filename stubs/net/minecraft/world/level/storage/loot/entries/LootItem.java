// Stand-in for Minecraft's LootItem (no registry serves Minecraft): a loot entry yielding one item, changed by its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * An entry here has only a weight and functions, with no conditions or quality, unlike Minecraft's
 * LootItem, whose builder also takes conditions and a quality.
 */
public class LootItem extends LootPoolEntryContainer {
    private final ItemLike item;
    private final List<LootItemFunction> functions;

    private LootItem(ItemLike item, int weight, List<LootItemFunction> functions) {
        super(weight);
        this.item = item;
        this.functions = List.copyOf(functions);
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item);
    }

    @Override
    public List<ItemStack> create(RandomSource random) {
        ItemStack stack = new ItemStack(item);
        for (LootItemFunction f : functions) stack = f.apply(stack, random);
        return stack.isEmpty() ? List.of() : List.of(stack);
    }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final ItemLike item;
        private final List<LootItemFunction> functions = new ArrayList<>();

        Builder(ItemLike item) {
            this.item = item;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootItem build() {
            return new LootItem(item, weight, functions);
        }
    }
}
