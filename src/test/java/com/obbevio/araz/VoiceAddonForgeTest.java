/*
 * Boots a Forge session whose mod directory holds a mods.toml for araz_voice, so the nested Addon
 * is loaded and its constructor routes status and action payloads into HEARD. The test checks that
 * the araz:ses channel exists and that joining pushed a zero status and an action payload. It then
 * checks that finishing the intro yields an OPEN status within 40 ticks, and that a prank intent
 * sent by the client comes back to the addon as an action.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.*;

import araz.host.Example;
import com.obbevio.araz.platform.ClientPlatform;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.Identifier;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On Forge with the voice addon installed: status, actions and intents ride the optional araz:ses channel. */
class VoiceAddonForgeTest {
    /**
     * Static because the loader, not the test, constructs Addon. A CopyOnWriteArrayList lets
     * listener callbacks append while the test reads without extra locking.
     */
    static final List<Object> HEARD = new CopyOnWriteArrayList<>();

    /** The voice addon, as the Forge mod araz_voice: it listens for Araz's status and actions. */
    @Mod("araz_voice")
    public static class Addon {
        /**
         * Assigns the static listener fields outright, replacing whatever listener was there
         * before.
         */
        public Addon(FMLJavaModLoadingContext context) {
            ArazStatusPayload.clientListener = HEARD::add;
            ArazActionPayload.clientListener = HEARD::add;
        }
    }

    @TempDir Path dir;

    @Test
    void theAddonGetsTheVoiceChannel() throws Exception {
        Files.createDirectories(dir.resolve("mods/araz_voice/META-INF"));
        // Declares a single mod whose modId matches the @Mod value on Addon.
        Files.writeString(dir.resolve("mods/araz_voice/META-INF/mods.toml"), "[[mods]]\nmodId=\"araz_voice\"\n");
        Example.Session s = Example.boot("forge", dir);
        assertTrue(NetworkRegistry.channels().contains(Identifier.fromNamespaceAndPath("araz", "ses")));
        List<String> joined = s.drain();
        assertTrue(joined.contains("payload: araz:durum ArazStatusPayload[status=0, deaths=0, returns=0, summons=0, lastEvent=0, lastEventMinutes=0]"), joined.toString());
        assertTrue(joined.stream().anyMatch(l -> l.startsWith("payload: araz:eylem")), "the channel itself shows the addon");

        // Finishing the intro lets the status change from 0 to OPEN. The 40 ticks that follow give
        // the periodic status push time to happen.
        ArazTracker.get(s.server).markIntroDone(s.player.getUUID());
        s.tick(40);
        assertTrue(HEARD.contains(new ArazStatusPayload(ArazStatusPayload.OPEN, 0, 0, 0, 0, 0)), HEARD.toString());
        // Cleared so that the next assertion sees only payloads that follow the intent.
        HEARD.clear();
        ClientPlatform.I.sendToServer(new VoiceIntentPayload(VoiceIntentPayload.PRANK));
        assertTrue(HEARD.stream().anyMatch(p -> p instanceof ArazActionPayload), "the intent reached the haunt, whose answer reached the addon");
        s.close();
    }
}
