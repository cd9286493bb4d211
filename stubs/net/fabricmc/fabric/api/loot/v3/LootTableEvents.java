// Stand-in for Fabric API's LootTableEvents (no registry serves Fabric): MODIFY, fired once per loaded loot table.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Only MODIFY exists in this stub; Fabric API also has REPLACE and ALL_LOAD.
 */
public final class LootTableEvents {
    private LootTableEvents() {}

    public static final Event<Modify> MODIFY = EventFactory.createArrayBacked(Modify.class, listeners -> (key, builder, source, registries) -> {
        for (Modify l : listeners) l.modifyLootTable(key, builder, source, registries);
    });

    @FunctionalInterface
    public interface Modify {
        void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder tableBuilder, LootTableSource source, HolderLookup.Provider registries);
    }
}
