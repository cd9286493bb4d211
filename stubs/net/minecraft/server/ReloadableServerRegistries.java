// Stand-in for Minecraft's ReloadableServerRegistries (no registry serves Minecraft): the server's loot tables by key.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

import java.util.HashMap;
import java.util.Map;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        void put(ResourceKey<LootTable> key, LootTable table) {
            lootTables.put(key, table);
        }

        /**
         * Unknown keys give a new empty table per call, not Minecraft's LootTable.EMPTY.
         */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.lootTable().build());
        }
    }
}
