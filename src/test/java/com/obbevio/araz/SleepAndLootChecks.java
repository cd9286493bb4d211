/*
 * Shared checks that run once per loader through three subclasses, each supplying loader() to boot
 * a session that both tests use. The PER_CLASS lifecycle lets boot and close be instance methods
 * that call the abstract loader(). One test samples every built-in loot table for Corrupted
 * Records. The other checks bed use while an Araz haunts the player and again after the uykuEngeli
 * setting is turned off.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import com.google.gson.Gson;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/** On one loader (a subclass per loader, since one JVM holds one loader): record loot and sleep blocking. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class SleepAndLootChecks {
    @TempDir static Path dir;
    Example.Session s;

    abstract String loader();

    @BeforeAll
    void boot() { s = ItemHost.boot(loader(), dir); }

    @AfterAll
    void close() { s.close(); }

    @Test
    void namedChestTablesRollOneOrTwoRecordsAtTheirChance() {
        // Expected share of rolls that contain records, keyed by the table path with its "chests/"
        // prefix removed.
        Map<String, Double> chance = Map.ofEntries(Map.entry("ancient_city", .55), Map.entry("ancient_city_ice_box", .55),
                Map.entry("stronghold_library", .30), Map.entry("stronghold_corridor", .30), Map.entry("stronghold_crossing", .30),
                Map.entry("woodland_mansion", .30), Map.entry("desert_pyramid", .18), Map.entry("jungle_temple", .18),
                Map.entry("underwater_ruin_big", .18), Map.entry("pillager_outpost", .18), Map.entry("simple_dungeon", 0.0));
        for (ResourceKey<LootTable> key : BuiltInLootTables.all()) {
            LootTable table = s.server.reloadableRegistries().getLootTable(key);
            // A fixed seed per table makes the 1000 rolls repeat the same way between runs.
            RandomSource random = RandomSource.create(42);
            int withRecords = 0;
            for (int roll = 0; roll < 1000; roll++) {
                List<ItemStack> items = table.getRandomItems(random).stream().filter(i -> i.is(Araz.CORRUPTED_RECORD)).toList();
                if (items.isEmpty()) continue;
                withRecords++;
                int n = items.stream().mapToInt(ItemStack::getCount).sum();
                assertTrue(n == 1 || n == 2, key + " rolled " + n);
            }
            // A table whose path is missing from the map makes get return null, and unboxing it
            // fails, so every table that BuiltInLootTables.all yields must be one of these eleven.
            double expected = chance.get(key.identifier().getPath().substring("chests/".length()));
            // The observed share must fall within 0.05 of the expected one; for example, 300 hits
            // in 1000 rolls gives 0.30 for the stronghold tables.
            assertEquals(expected, withRecords / 1000.0, 0.05, key.toString());
        }
    }

    @Test
    void sleepIsRefusedWhileHauntedUnlessSwitchedOff() {
        ServerPlayer p = s.player;
        ServerLevel level = p.level();
        BlockPos bed = p.blockPosition();
        assertNull(p.sleepInBed(bed), "not haunted: sleep is allowed");
        p.setPose(net.minecraft.world.entity.Pose.STANDING);

        BlockPos sand = new BlockPos(3, 64, 0);
        level.setBlockAndUpdate(sand, Blocks.SOUL_SAND.defaultBlockState());
        level.setBlockAndUpdate(sand.above(), Blocks.SOUL_TORCH.defaultBlockState());
        // Places soul sand with a soul torch on it and amethyst at its four diagonal corners, then
        // uses the sand; the test then expects an Araz to come at night.
        for (int[] c : new int[][]{{1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) level.setBlockAndUpdate(sand.offset(c[0], 0, c[1]), Blocks.AMETHYST_BLOCK.defaultBlockState());
        p.useBlock(sand, Direction.UP);
        // Day time 14000 is night; the loop then ticks one at a time, for at most 2000 ticks,
        // until the player is actively haunted.
        level.setDayTime(14000);
        for (int t = 0; t < 2000 && !HauntManager.isActivelyHaunted(p.getUUID()); t++) s.tick(1);
        assertTrue(HauntManager.isActivelyHaunted(p.getUUID()), "the invited Araz comes at night");
        s.drain();

        assertEquals(Player.BedSleepingProblem.OTHER_PROBLEM, p.sleepInBed(bed));
        assertFalse(p.isSleeping());
        assertTrue(s.drain().contains("actionbar: " + ItemHost.tr("araz.uyku")));

        // Saves a copy of the current config with uykuEngeli set to false, so the next bed use is
        // allowed.
        ModConfig.save(new Gson().fromJson(ItemHost.config(ModConfig.get(), "uykuEngeli", false), ModConfig.class));
        assertNull(p.sleepInBed(bed), "with uykuEngeli off sleep is allowed");
        assertTrue(p.isSleeping());
    }
}
