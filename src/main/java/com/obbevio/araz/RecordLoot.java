/*
 * Hooks into the built-in loot tables through the platform layer. For each of the ten vanilla
 * chest tables listed below, it adds one extra pool that can hold the corrupted record. The chance
 * for that pool depends on which group the table belongs to. Every other table is left unchanged.
 */
package com.obbevio.araz;

import com.obbevio.araz.platform.Platform;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.ints.UniformGenerator;

/** Adds the corrupted record to vanilla chest loot tables. */
public final class RecordLoot {

    private RecordLoot() {}

    /**
     * Chance groups: 0.55 for these, 0.30 for LIKELY and 0.18 for RARE.
     */
    private static final Set<Identifier> VERY_LIKELY = Set.of(
            Compat.mc("chests/ancient_city"),
            Compat.mc("chests/ancient_city_ice_box"));
    private static final Set<Identifier> LIKELY = Set.of(
            Compat.mc("chests/stronghold_library"),
            Compat.mc("chests/stronghold_corridor"),
            Compat.mc("chests/stronghold_crossing"),
            Compat.mc("chests/woodland_mansion"));
    private static final Set<Identifier> RARE = Set.of(
            Compat.mc("chests/desert_pyramid"),
            Compat.mc("chests/jungle_temple"),
            Compat.mc("chests/underwater_ruin_big"),
            Compat.mc("chests/pillager_outpost"));

    public static void init() {
        Platform.I.modifyBuiltinLoot((id, addPool) -> {
            float chance;
            // The sets share no tables, so at most one branch matches. Tables outside all three
            // sets return before any pool is added.
            if (VERY_LIKELY.contains(id)) chance = 0.55F;
            else if (LIKELY.contains(id)) chance = 0.30F;
            else if (RARE.contains(id)) chance = 0.18F;
            else return;

            // A single roll is gated by the chance condition and yields 1 or 2 records. For a
            // LIKELY table, 30% of chests get the record, an average of 0.45 records per chest.
            addPool.accept(LootPool.lootPool()
                    .setRolls(Holder.direct(new ConstantValue(1)))
                    .add(LootItem.lootTableItem(Araz.CORRUPTED_RECORD).setWeight(1)
                            .apply(SetItemCountFunction.setCount(Holder.direct(new UniformGenerator(
                            Holder.direct(new ConstantValue(1)),
                            Holder.direct(new ConstantValue(2)))))))
                    .when(LootItemRandomChanceCondition.randomChance(chance)));
        });
    }
}
