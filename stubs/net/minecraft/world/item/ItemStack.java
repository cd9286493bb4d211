// Stand-in for Minecraft's ItemStack (no registry serves Minecraft): an item, a count and its enchantments.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public void consume(int n, Player player) {
        if (player == null || !player.isCreative()) shrink(n);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    public boolean is(Item other) { return !isEmpty() && item == other; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return isEmpty() ? InteractionResult.PASS : item.use(level, player, hand); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (!isEmpty()) enchantments.put(enchantment, Math.max(level, getEnchantmentLevel(enchantment)));
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : enchantments.entrySet())
            if (e.getKey().equals(enchantment) || e.getKey().value() == enchantment.value()) return e.getValue();
        return 0;
    }

    /**
     * Minecraft names an empty stack through the translated air item; this stub returns the
     * literal text Air.
     */
    public Component getHoverName() { return isEmpty() ? Component.literal("Air") : item.getName(this); }

    /**
     * Only the name and the item's own lines are produced; Minecraft also lists enchantments,
     * attribute modifiers and, with advanced tooltips, the item id.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        if (isEmpty()) return lines;
        lines.add(getHoverName());
        item.appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Only the item and the enchantment map are compared; Minecraft compares every data
        // component, such as damage or a custom name.
        return a.getItem() == b.getItem() && a.enchantments.equals(b.enchantments);
    }

    @Override
    public String toString() { return isEmpty() ? "0 air" : getCount() + " " + BuiltInRegistries.ITEM.getKey(item); }
}
