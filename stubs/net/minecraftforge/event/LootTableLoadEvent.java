// Stand-in for Forge's LootTableLoadEvent: fired once per built-in loot table as it loads.
package net.minecraftforge.event;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class LootTableLoadEvent {
    public static final EventBus<LootTableLoadEvent> BUS = EventBus.create(LootTableLoadEvent.class);
    private final Identifier name;
    private final LootTable table;

    public LootTableLoadEvent(Identifier name, LootTable table) {
        this.name = name;
        this.table = table;
    }

    public Identifier getName() {
        return name;
    }

    public LootTable getTable() {
        return table;
    }
}
