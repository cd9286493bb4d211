/*
 * Shared assertions that a booted session has put all of the mod's content in place on both sides.
 * registered checks the araz entries of the entity, block, item and sound registries, the creative
 * tab contents, and the server's root commands. It then renders Araz and checks the HUD layers,
 * the breath key and the settings screen, and ends with the reply to the help command. paths and
 * tab are small helpers that turn registry keys into bare path sets and tab names into keys.
 */
package com.obbevio.araz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import araz.host.Example;
import com.obbevio.araz.client.ArazConfigScreen;
import com.obbevio.araz.platform.ArazPacketType;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

/** What every start (S1-S3) must leave behind, read from the loader's own stand-in state after boot. */
final class StartChecks {
    /**
     * Payload types that travel from server to client; TO_SERVER below holds the three that go the
     * other way. List.of keeps both in order and unmodifiable.
     */
    static final List<ArazPacketType<?>> TO_CLIENT = List.of(WardrobeScenePayload.PACKET_TYPE, JumpscarePayload.PACKET_TYPE,
            PossessionPayload.PACKET_TYPE, BloodMoonPayload.PACKET_TYPE, SealPayload.PACKET_TYPE, VoiceLinePayload.PACKET_TYPE,
            ArazStatusPayload.PACKET_TYPE, ArazSpeechPayload.PACKET_TYPE, ArazActionPayload.PACKET_TYPE);
    static final List<ArazPacketType<?>> TO_SERVER = List.of(BreathPayload.PACKET_TYPE, VoiceIntentPayload.PACKET_TYPE,
            ArazVoiceHelloPayload.PACKET_TYPE);

    private StartChecks() {}

    /**
     * The caller supplies loader-specific views. tab maps a vanilla creative tab key to the items
     * the mod added to it. hudLayers holds layer ids of every namespace, keys holds the registered
     * key mappings, and settings builds the config screen.
     */
    static void registered(Example.Session s, Function<ResourceKey<CreativeModeTab>, List<ItemLike>> tab,
                           Collection<Identifier> hudLayers, List<KeyMapping> keys, Supplier<Screen> settings) {
        // Compared with equals rather than containment, so one extra or missing araz entry in a
        // registry fails the check. Entries of other namespaces are dropped by paths.
        assertEquals(Set.of("araz"), paths(BuiltInRegistries.ENTITY_TYPE));
        assertSame(Araz.ARAZ, BuiltInRegistries.ENTITY_TYPE.getValue(Araz.id("araz")));
        assertTrue(DefaultAttributes.hasSupplier(Araz.ARAZ));
        assertEquals(Set.of("yarim_tas", "yarim_tugla", "murekkep_catlagi", "dolap", "dolap_kapagi"), paths(BuiltInRegistries.BLOCK));
        assertEquals(Set.of("araz_spawn_egg", "araz_ozu", "araz_nisanesi", "bozuk_kayit", "son_satir", "kararmis_totem",
                "dolap", "yarim_tas", "yarim_tugla", "murekkep_catlagi", "tikirti_kesesi", "gozlem_defteri"), paths(BuiltInRegistries.ITEM));
        assertSame(Araz.CORRUPTED_RECORD, BuiltInRegistries.ITEM.getValue(Araz.id("bozuk_kayit")));
        assertEquals(Set.of("jumpscare", "kikirdama", "kaybolma", "av", "sondurme", "glitch", "hasar", "olum", "bakis", "gerilim",
                "mirilti", "garip_magara", "garip_disari", "nefes_al", "nefes_ver", "nefes_kesik", "tikirti"), paths(BuiltInRegistries.SOUND_EVENT));
        // Tab contents are compared as lists, so the order in which items are added to each tab
        // matters.
        assertEquals(List.of(Araz.SPAWN_EGG), tab.apply(tab("spawn_eggs")));
        assertEquals(List.of(Araz.ESSENCE_OF_ARAZ, Araz.SEAL_OF_ARAZ, Araz.CORRUPTED_RECORD, Araz.LAST_LINE, Araz.OBSERVATION_LOG),
                tab.apply(tab("ingredients")));
        assertEquals(List.of(Araz.WARDROBE_ITEM), tab.apply(tab("functional_blocks")));
        assertEquals(List.of(Araz.UNFINISHED_STONE_ITEM, Araz.UNFINISHED_BRICKS_ITEM, Araz.INK_VEINED_STONE_ITEM), tab.apply(tab("building_blocks")));
        assertEquals(List.of(Araz.RATTLE_POUCH), tab.apply(tab("tools_and_utilities")));
        // containsAll lets other root commands sit beside the four required names.
        assertTrue(s.server.getCommands().getDispatcher().getRoot().getChildren().stream().map(n -> n.getName())
                .collect(Collectors.toSet()).containsAll(Set.of("araz", "kalinti", "monsterdev", "canavardev")));
        // client: renderer, HUD layers, breath key, settings screen
        Araz.ARAZ.spawn(s.player.level(), s.player.blockPosition().offset(0, 0, -3), EntitySpawnReason.EVENT);
        // Araz was spawned three blocks north of the player (z offset -3), so one rendered frame
        // should include it. orElseThrow on the next line fails the test if no renderer drew it.
        s.client.renderFrame();
        var araz = s.client.renderedEntities.stream().filter(r -> r.entityType == Araz.ARAZ).findFirst().orElseThrow();
        // String.valueOf turns a null animations entry into "null" instead of throwing, so a
        // missing entry fails the equality.
        assertEquals("{hareket=idle(loop)}", String.valueOf(araz.getGeckolibData("animations")), "played from the GeckoLib file");
        // Exactly these six araz layer paths are required; layers of other namespaces are filtered
        // out.
        assertEquals(Set.of("dolap", "korku", "nefes", "jumpscare", "musallat", "kanli_ay"),
                hudLayers.stream().filter(id -> id.getNamespace().equals("araz")).map(Identifier::getPath).collect(Collectors.toSet()));
        assertTrue(keys.contains(KeyMapping.get("key.araz.nefes")));
        assertInstanceOf(ArazConfigScreen.class, settings.get());
        // Drains earlier output so the next assertion sees only the two chat lines the help
        // command produces.
        s.drain();
        s.command("araz help");
        assertEquals(List.of("chat: Araz: what now?", "chat: Nothing has found you yet. Play on, and keep an eye on the dark."), s.drain());
    }

    /**
     * Keeps only keys in the araz namespace and returns their path part, so assertions compare
     * bare names such as dolap.
     */
    private static Set<String> paths(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("araz")).map(Identifier::getPath).collect(Collectors.toSet());
    }

    /**
     * Uses the default namespace because every tab checked here is a vanilla one.
     */
    private static ResourceKey<CreativeModeTab> tab(String path) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(path));
    }
}
