// Stand-in for Minecraft's Items (no registry serves Minecraft): the vanilla items the mod names, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item BONE = register("bone", Item::new, new Item.Properties());
    public static final Item DIAMOND = register("diamond", Item::new, new Item.Properties());
    public static final Item PAINTING = register("painting", Item::new, new Item.Properties());
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    /**
     * Candle, soul torch and soul lantern are plain Items here, not BlockItems, so their
     * description ids start with item. and using them on a block does not place anything.
     */
    public static final Item CANDLE = register("candle", Item::new, new Item.Properties());
    public static final Item SOUL_TORCH = register("soul_torch", Item::new, new Item.Properties());
    public static final Item SOUL_LANTERN = register("soul_lantern", Item::new, new Item.Properties());

    private Items() {}

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
