// Stand-in for Minecraft's Item (no registry serves Minecraft): an item kind with its properties; use() passes by default.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final float attackDamageBonus;
    private final String descriptionId;
    protected final EntityType<?> spawnEggType;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.attackDamageBonus = properties.attackDamageBonus;
        this.spawnEggType = properties.spawnEggType;
        Identifier id = properties.id == null ? null : properties.id.identifier();
        // An item whose id is not set gets item.unregistered here, whereas Minecraft fails when
        // the item id is missing.
        this.descriptionId = id == null ? "item.unregistered" : (properties.blockPrefix ? "block." : "item.") + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public Item asItem() { return this; }

    /**
     * Minecraft's default use also handles consumable, equippable and similar components before
     * passing; this stub always passes.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {}

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public Rarity getRarity() { return rarity; }

    public boolean isFireResistant() { return fireResistant; }

    public float getAttackDamageBonus() { return attackDamageBonus; }

    public String getDescriptionId() { return descriptionId; }

    public Component getName(ItemStack stack) { return Component.translatable(descriptionId); }

    @Override
    public String toString() { return descriptionId; }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private boolean fireResistant;
        private float attackDamageBonus;
        private boolean blockPrefix;
        private ResourceKey<Item> id;
        private EntityType<?> spawnEggType;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties fireResistant() {
            fireResistant = true;
            return this;
        }

        /**
         * Only the stack size of 1 and the damage sum are kept, for example a material bonus of
         * 3.0 plus 3.0 gives 6.0; attackSpeed is ignored, and there is no durability, repair
         * material or attribute modifier as in Minecraft.
         */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            maxStackSize = 1;
            attackDamageBonus = material.attackDamageBonus() + attackDamage;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            blockPrefix = true;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            spawnEggType = type;
            return this;
        }
    }
}
