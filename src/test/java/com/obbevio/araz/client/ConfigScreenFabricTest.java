/*
 * Works the Araz settings screen the way a player would, through the screen FabricHost opens for
 * "araz". It finds Buttons by label prefix, types into EditBoxes and rereads config/araz.json from
 * the temp game directory. The Forge and NeoForge tests import these static helpers. Order matters
 * in the test: the file is snapshotted right after boot, and Cancel and every edit made before
 * Done are checked against that snapshot. A spawned Araz afterwards shows that the game obeys the
 * saved music switch.
 */
package com.obbevio.araz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbevio.araz.Araz;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.impl.FabricHost;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Fabric (ModMenu's entry): tabs, settings, clamped numbers, Done writes araz.json and the game follows it. */
class ConfigScreenFabricTest {
    /**
     * JUnit gives each test a new empty directory, so the araz.json read after boot is the one
     * boot wrote there, not one left by another run.
     */
    @TempDir Path dir;

    /**
     * Matching by prefix finds a toggle whatever its state, e.g. "Tension Music" hits "Tension
     * Music: ON". The first match in children order wins, and a miss fails with every label on the
     * screen.
     */
    static Button button(Screen screen, String label) {
        for (AbstractWidget w : screen.children()) {
            if (w instanceof Button b && b.getMessage().getString().startsWith(label)) return b;
        }
        throw new AssertionError("no button " + label + " on " + labels(screen));
    }

    /**
     * EditBoxes give their current text instead of a message, so a number field shows up as e.g.
     * "100".
     */
    static List<String> labels(Screen screen) {
        return screen.children().stream().map(w -> w instanceof EditBox e ? e.getValue() : w.getMessage().getString()).toList();
    }

    static JsonObject json(Path gameDir) throws Exception {
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/araz.json"))).getAsJsonObject();
    }

    @Test
    void settingsScreenShowsTabsClampsNumbersAndDoneSavesWhatTheGameThenFollows() throws Exception {
        Example.Session s = Example.boot("fabric", dir);
        String onDisk = Files.readString(dir.resolve("config/araz.json"));
        button(FabricHost.openConfigScreen("araz"), "Light Mode").onPress();
        button(s.client.gui.screen(), CommonComponents.GUI_CANCEL.getString()).onPress();
        assertNull(s.client.gui.screen(), "Cancel closes the screen");
        assertEquals(onDisk, Files.readString(dir.resolve("config/araz.json")), "Cancel writes nothing");

        // Reopening must start from the saved config, not the cancelled draft, which is why Light
        // Mode reads off below.
        Screen screen = FabricHost.openConfigScreen("araz");
        s.tick(1);
        assertTrue(s.client.frame.draws.stream().anyMatch(d -> d.endsWith("Araz Settings")), "the title is drawn");
        List<String> labels = labels(screen);
        assertEquals(List.of("Features", "Pacing", "Accessibility"), labels.subList(0, 3));
        assertFalse(button(screen, "Features").active, "the open tab is marked");
        String on = CommonComponents.OPTION_ON.getString(), off = CommonComponents.OPTION_OFF.getString();
        assertTrue(labels.contains("Light Mode: " + off) && labels.contains("Tension Music: " + on), "the cancelled draft is gone: " + labels);

        button(screen, "Tension Music").onPress();
        assertTrue(labels(screen).contains("Tension Music: " + off));
        button(screen, "Pacing").onPress();
        List<EditBox> boxes = screen.children().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
        // Pacing shows five number boxes. Three of them get bad input: 5000 above the top bound,
        // "abc" which is no number, and -9 below the bottom bound.
        assertEquals(List.of("100", "100", "240", "3", "100"), boxes.stream().map(EditBox::getValue).toList());
        boxes.get(0).setValue("5000");
        boxes.get(1).setValue("abc");
        boxes.get(3).setValue("-9");
        // ">" turns the page, and its boxes are new widgets, so they are looked up again. The
        // second box there is saved as hasarCarpani.
        button(screen, ">").onPress();
        EditBox damage = (EditBox) screen.children().stream().filter(w -> w instanceof EditBox).toList().get(1);
        damage.setValue("0");
        assertEquals(onDisk, Files.readString(dir.resolve("config/araz.json")), "nothing is written before Done");
        button(screen, CommonComponents.GUI_DONE.getString()).onPress();

        assertNull(s.client.gui.screen(), "Done closes the screen");
        JsonObject saved = json(dir);
        // Traced: 5000 is saved as 1000, "abc" leaves 100 in place and -9 is saved as -1. The 0
        // typed after paging survives alongside them, so first-page edits outlive the page change.
        assertEquals(1000, saved.get("karsilasmaAraligiCarpani").getAsInt(), "5000 is clamped to 1000");
        assertEquals(100, saved.get("fesatlikAraligiCarpani").getAsInt(), "text that is no number keeps the value");
        assertEquals(-1, saved.get("gunduzeKacGeceSonra").getAsInt());
        assertEquals(0, saved.get("hasarCarpani").getAsInt(), "a value typed on the second page is kept");
        assertFalse(saved.get("gerilimMuzigi").getAsBoolean());

        s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Araz.SPAWN_EGG));
        s.player.useItem(InteractionHand.MAIN_HAND);
        s.tick(20);
        assertFalse(s.client.getSoundManager().played.contains("araz:gerilim"), "tension music now stays off near Araz");
        s.close();
    }
}
