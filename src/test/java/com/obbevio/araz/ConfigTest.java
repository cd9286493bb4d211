/*
 * The ordered tests share a static temp directory, so the second test finds the config file the
 * first one wrote. The first test boots with an older file that lacks the newer keys. It checks
 * that the file is filled with defaults while the old values are kept, and that those values act
 * on play. The second test deletes the file to see it rewritten, then loads broken files to see
 * the defaults return with the file left untouched.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** araz.json is read at start, filled, written when missing, ignored when broken; its settings change behaviour. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    @TempDir static Path dir;

    /** A file from before the newer settings existed, with a faster learning speed and power scaling off. */
    private static final String OLD_FILE = """
            {"musallatKrizi": true, "hayvanEleGecirme": true, "kilikDegistirme": true, "blokKirma": true,
             "isikSondurme": true, "sandikKaristirma": true, "uykuEngeli": false, "gorulmeSessizligi": true,
             "karsilasmaAraligiCarpani": 150, "ogrenmeHiziCarpani": 400, "gucOlcekleme": false}""";

    @Test
    @Order(1)
    void anOldFileIsFilledInAndItsSettingsApply() throws Exception {
        Example.Session s = WorldKit.boot("forge", dir, OLD_FILE);
        JsonObject file = read();
        // 400 and 150 come from the old file; 100 and 240 are the defaults that were added.
        assertEquals(List.of(400, 150, 100, 240), List.of(file.get("ogrenmeHiziCarpani").getAsInt(),
                file.get("karsilasmaAraligiCarpani").getAsInt(), file.get("hasarCarpani").getAsInt(),
                file.get("gorunmeBeklemesiSaniye").getAsInt()));
        assertFalse(file.get("uykuEngeli").getAsBoolean());
        assertTrue(file.get("dogalKarsilasmalar").getAsBoolean());

        WorldKit.tracker(s).markIntroDone(s.player.getUUID());
        BlockPos door = new BlockPos(0, 65, 3);
        WorldKit.level(s).setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), Block.UPDATE_ALL);
        s.player.useBlock(door, Direction.NORTH); // at four times the speed one door is enough
        assertTrue(WorldKit.chat(s).contains("He has watched you hide behind doors. Doors will not stop him anymore."));

        // 80 extra max health would raise the power tier, but with power scaling off the tier
        // stays 0.
        s.player.getAttribute(Attributes.MAX_HEALTH).addTransientModifier(
                new AttributeModifier(Araz.id("boost"), 80, AttributeModifier.Operation.ADD_VALUE));
        s.tick(80);
        assertFalse(WorldKit.chat(s).contains("Araz has noticed how strong you have become."), "power scaling is off");
        assertEquals(0, PowerAwareness.tier(WorldKit.level(s), s.player));

        // Tick 14000 is night, and dev mode speeds up the haunting.
        WorldKit.level(s).setDayTime(14000);
        s.command("monsterdev");
        // Polls at most 100 times 40 ticks, up to 4000 ticks, until the player is actively
        // haunted.
        for (int i = 0; i < 100 && !HauntManager.isActivelyHaunted(s.player.getUUID()); i++) s.tick(40);
        assertTrue(HauntManager.isActivelyHaunted(s.player.getUUID()));
        // A null result from sleepInBed means the sleep was allowed.
        assertNull(s.player.sleepInBed(new BlockPos(2, 65, 2)), "sleep blocking is off: a haunted player may sleep");
        s.close();
    }

    @Test
    @Order(2)
    void aMissingFileIsWrittenAndABrokenOneLeavesTheDefaults() throws Exception {
        Path file = dir.resolve("config/araz.json");
        Files.delete(file);
        ModConfig.load();
        assertEquals(ModConfig.defaults(), ModConfig.get());
        // The rewritten file holds all 24 keys, and sleep blocking is back to its default of on.
        assertEquals(24, read().size());
        assertTrue(read().get("uykuEngeli").getAsBoolean());

        // Each round first loads a valid file with 400, so falling back to defaults is visible.
        // Then it loads a broken file: first an unclosed object with a non-number value, then an
        // empty string.
        for (String broken : List.of("{\"hasarCarpani\": \"lots\"", "")) {
            Files.writeString(file, "{\"ogrenmeHiziCarpani\": 400}");
            ModConfig.load();
            assertEquals(400, ModConfig.get().learningSpeed());
            Files.writeString(file, broken);
            ModConfig.load();
            assertEquals(ModConfig.defaults(), ModConfig.get());
            assertEquals(broken, Files.readString(file), "the broken file is left for the player to mend");
        }
    }

    /**
     * Parses the current config file from the shared directory.
     */
    private static JsonObject read() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/araz.json"))).getAsJsonObject();
    }
}
