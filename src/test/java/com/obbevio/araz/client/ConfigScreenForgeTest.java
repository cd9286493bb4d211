/*
 * Checks under Forge that the screen reached through ForgeHost edits the same araz.json. Toggling
 * Photosensitivity on the Accessibility tab and pressing Done turns isikHassasiyeti from false to
 * true. It reuses the Fabric test's helpers.
 */
package com.obbevio.araz.client;

import static com.obbevio.araz.client.ConfigScreenFabricTest.button;
import static com.obbevio.araz.client.ConfigScreenFabricTest.json;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import java.nio.file.Path;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraftforge.fml.ForgeHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Forge: the settings screen opens through Forge's registerConfigScreen and Done writes araz.json. */
class ConfigScreenForgeTest {
    @TempDir Path dir;

    @Test
    void settingsHookOpensTheScreenAndDoneSaves() throws Exception {
        Example.Session s = Example.boot("forge", dir);
        // Reading the file first proves that boot wrote it with the flag off, so a true afterwards
        // can only come from Done.
        assertFalse(json(dir).get("isikHassasiyeti").getAsBoolean());
        Screen screen = ForgeHost.openConfigScreen("araz");
        button(screen, "Accessibility").onPress();
        button(screen, "Photosensitivity").onPress();
        button(screen, CommonComponents.GUI_DONE.getString()).onPress();
        assertTrue(json(dir).get("isikHassasiyeti").getAsBoolean());
        s.close();
    }
}
