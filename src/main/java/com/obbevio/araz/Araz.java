/*
 * Declares the mod's registry content as static fields, fills them in register(), and then wires
 * everything else in init(): entity attributes, creative-tab entries, network payloads, event
 * hooks, commands and config loading. register() must run before init(), because the tab
 * suppliers, the attribute supplier and the command and event lambdas read fields that only
 * register() sets; before that they are null. Per-player state in the subsystems is dropped
 * through the onLeave hook, and whole-run state through resetState() when the server stops. id()
 * builds every identifier in the mod's namespace, and grantAdvancement() lets other classes award
 * criteria without checking first whether the advancement exists.
 */
package com.obbevio.araz;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obbevio.araz.platform.Platform;
import com.obbevio.araz.platform.Registrar;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Araz mod entry point: registrations, packets, event hooks and commands.
 * See {@link ArazEntity}.
 */
public final class Araz {

    /**
     * Namespace that id() puts on every registry key and sound id in this class; it also names the
     * logger.
     */
    public static final String MOD_ID = "araz";

    /**
     * Shared logger named after the mod id; init() writes one line through it once all wiring is
     * done.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * The class only holds static state and static methods, so it is never instantiated.
     */
    private Araz() {
    }

    // --- Entity type ---
    private static final ResourceKey<EntityType<?>> ARAZ_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("araz"));
    /**
     * Set inside register()'s entity-type lambda and null before that, so the spawn egg and the
     * attribute supplier in init() depend on that lambda having run first.
     */
    public static EntityType<ArazEntity> ARAZ;

    // --- Items ---
    private static final ResourceKey<Item> SPAWN_EGG_KEY = ResourceKey.create(Registries.ITEM, id("araz_spawn_egg"));
    /**
     * Each *_KEY constant exists from class load, while its matching public Item field stays null
     * until register() stores what the registrar returns for that key.
     */
    public static Item SPAWN_EGG;

    private static final ResourceKey<Item> ESSENCE_KEY = ResourceKey.create(Registries.ITEM, id("araz_ozu"));
    public static Item ESSENCE_OF_ARAZ;

    private static final ResourceKey<Item> SEAL_KEY = ResourceKey.create(Registries.ITEM, id("araz_nisanesi"));
    public static Item SEAL_OF_ARAZ;

    private static final ResourceKey<Item> RECORD_KEY = ResourceKey.create(Registries.ITEM, id("bozuk_kayit"));
    public static Item CORRUPTED_RECORD;

    private static final ResourceKey<Item> LAST_LINE_KEY = ResourceKey.create(Registries.ITEM, id("son_satir"));
    public static Item LAST_LINE;

    private static final ResourceKey<Item> DARKENED_TOTEM_KEY = ResourceKey.create(Registries.ITEM, id("kararmis_totem"));
    public static Item DARKENED_TOTEM;

    private static final ResourceKey<Item> OBSERVATION_LOG_KEY = ResourceKey.create(Registries.ITEM, id("gozlem_defteri"));
    public static Item OBSERVATION_LOG;

    // --- Wardrobe ---
    private static final ResourceKey<Block> WARDROBE_BLOCK_KEY = ResourceKey.create(Registries.BLOCK, id("dolap"));
    /**
     * The wardrobe block and its item share one path, "dolap", under two different registries, so
     * the block and its BlockItem carry the same name.
     */
    private static final ResourceKey<Item>  WARDROBE_ITEM_KEY  = ResourceKey.create(Registries.ITEM,  id("dolap"));
    /**
     * WARDROBE must hold the registered block before the ITEM lambda runs, since WARDROBE_ITEM's
     * BlockItem constructor receives this field's value.
     */
    public static Block WARDROBE;
    public static Item  WARDROBE_ITEM;

    /**
     * The door block of {@link WardrobeBlock}.
     */
    public static Block WARDROBE_DOOR;

    private static final ResourceKey<Item> RATTLE_POUCH_KEY = ResourceKey.create(Registries.ITEM, id("tikirti_kesesi"));
    public static Item RATTLE_POUCH;

    // --- Building blocks ---
    public static Block UNFINISHED_STONE;
    /**
     * Each building block has a matching item field, and the item is built from the block field in
     * register(), so the block registration has to come first.
     */
    public static Item UNFINISHED_STONE_ITEM;
    public static Block UNFINISHED_BRICKS;
    public static Item UNFINISHED_BRICKS_ITEM;
    public static Block INK_VEINED_STONE;
    public static Item INK_VEINED_STONE_ITEM;
    
    // --- Sounds ---
    public static SoundEvent JUMPSCARE_SOUND;
    /**
     * All sound fields are filled in one SOUND_EVENT lambda in register() through sound(); the
     * strings passed there, such as "kikirdama", serve as both registry path and sound id.
     */
    public static SoundEvent GIGGLE_SOUND;
    public static SoundEvent VANISH_SOUND;
    public static SoundEvent HUNT_SOUND;
    public static SoundEvent SNUFF_SOUND;
    public static SoundEvent GLITCH_SOUND;
    public static SoundEvent HURT_SOUND;
    public static SoundEvent DEATH_SOUND;
    public static SoundEvent STARE_SOUND;
    public static SoundEvent TENSION_SOUND;
    public static SoundEvent MURMUR_SOUND;
    public static SoundEvent WEIRD_CAVE_SOUND;
    public static SoundEvent WEIRD_OUTDOOR_SOUND;
    public static SoundEvent INHALE_SOUND;
    public static SoundEvent EXHALE_SOUND;
    public static SoundEvent GASP_SOUND;
    public static SoundEvent RATTLE_SOUND;

    // --- Creative mode tabs ---
    private static final ResourceKey<CreativeModeTab> SPAWN_EGGS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Compat.mc("spawn_eggs"));
    /**
     * Both tab keys are built from Compat.mc paths, the same way init() builds three more tab keys
     * inline, so these items go into the tabs named by those keys rather than into tabs this class
     * registers.
     */
    private static final ResourceKey<CreativeModeTab> INGREDIENTS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Compat.mc("ingredients"));

    // =========================================================================
    //  Registry phase
    // =========================================================================

    public static void register() {
        // Each p.register call pairs a registry with a lambda that receives a Registrar k; the
        // calls are made in this order because later lambdas read fields that earlier ones set.
        Platform p = Platform.I;

        // Sounds
        p.register(Registries.SOUND_EVENT, k -> {
            // Every assignment keeps the returned SoundEvent in a static field so playback code
            // elsewhere can reach it without a registry lookup.
            JUMPSCARE_SOUND = sound(k, "jumpscare");
            GIGGLE_SOUND = sound(k, "kikirdama");
            VANISH_SOUND = sound(k, "kaybolma");
            HUNT_SOUND = sound(k, "av");
            SNUFF_SOUND = sound(k, "sondurme");
            GLITCH_SOUND = sound(k, "glitch");
            HURT_SOUND = sound(k, "hasar");
            DEATH_SOUND = sound(k, "olum");
            STARE_SOUND = sound(k, "bakis");
            TENSION_SOUND = sound(k, "gerilim");
            MURMUR_SOUND = sound(k, "mirilti");
            WEIRD_CAVE_SOUND = sound(k, "garip_magara");
            WEIRD_OUTDOOR_SOUND = sound(k, "garip_disari");
            INHALE_SOUND = sound(k, "nefes_al");
            EXHALE_SOUND = sound(k, "nefes_ver");
            GASP_SOUND = sound(k, "nefes_kesik");
            RATTLE_SOUND = sound(k, "tikirti");
        });

        // Building blocks
        p.register(Registries.BLOCK, k -> {
            // The three stone blocks share their properties: black map colour, strength(3f, 6f)
            // for hardness 3 and blast resistance 6, drops only with the correct tool, and
            // deepslate sounds. Each key is created twice, once for registration and once for
            // blockProperties, and the two paths must stay identical.
            UNFINISHED_STONE = k.register(
                    ResourceKey.create(Registries.BLOCK, id("yarim_tas")),
                    new Block(Compat.blockProperties(ResourceKey.create(Registries.BLOCK, id("yarim_tas")))
                            .mapColor(MapColor.COLOR_BLACK).strength(3f, 6f).requiresCorrectToolForDrops()
                            .sound(SoundType.DEEPSLATE))
            );
            UNFINISHED_BRICKS = k.register(
                    ResourceKey.create(Registries.BLOCK, id("yarim_tugla")),
                    new Block(Compat.blockProperties(ResourceKey.create(Registries.BLOCK, id("yarim_tugla")))
                            .mapColor(MapColor.COLOR_BLACK).strength(3f, 6f).requiresCorrectToolForDrops()
                            .sound(SoundType.DEEPSLATE))
            );
            // Same as the other two, plus lightLevel returning 5 for every state, so this block
            // always gives off light level 5.
            INK_VEINED_STONE = k.register(
                    ResourceKey.create(Registries.BLOCK, id("murekkep_catlagi")),
                    new Block(Compat.blockProperties(ResourceKey.create(Registries.BLOCK, id("murekkep_catlagi")))
                            .mapColor(MapColor.COLOR_BLACK).strength(3f, 6f).requiresCorrectToolForDrops()
                            .sound(SoundType.DEEPSLATE).lightLevel(state -> 5))
            );
        });

        // Wardrobe door (no loot table)
        p.register(Registries.BLOCK, k -> WARDROBE_DOOR = k.register(
                ResourceKey.create(Registries.BLOCK, id("dolap_kapagi")),
                new WardrobeDoorBlock(Compat.blockProperties(ResourceKey.create(Registries.BLOCK, id("dolap_kapagi")))
                        .noOcclusion().noLootTable())
        ));

        // The wardrobe is registered in its own BLOCK lambda, after the door. It can catch fire
        // from lava, does not block light or rendering behind it (noOcclusion), and isSuffocating
        // always returns false, so an entity inside its space never counts as suffocating.
        p.register(Registries.BLOCK, k -> {
            WARDROBE = k.register(WARDROBE_BLOCK_KEY, new WardrobeBlock(Compat.blockProperties(WARDROBE_BLOCK_KEY)
                    .mapColor(MapColor.WOOD).strength(2f).sound(SoundType.WOOD).noOcclusion().ignitedByLava()
                    .isSuffocating((state, level, pos) -> false)));
        });

        // Entity type
        p.register(Registries.ENTITY_TYPE, k -> ARAZ = k.register(ARAZ_KEY,
                EntityType.Builder.of(ArazEntity::new, MobCategory.MONSTER)
                        .sized(0.8F, 2.95F)
                        .clientTrackingRange(12)
                        .build(ARAZ_KEY)));

        // Items (registered after the blocks and entity type they refer to)
        p.register(Registries.ITEM, k -> {
            // SpawnEggItem reads ARAZ at this point, so the entity type has to be stored before
            // this lambda runs.
            SPAWN_EGG = k.register(SPAWN_EGG_KEY,
                    new SpawnEggItem(Compat.itemProperties(SPAWN_EGG_KEY).spawnEgg(ARAZ)));

            ESSENCE_OF_ARAZ = k.register(ESSENCE_KEY,
                    new EssenceOfArazItem(Compat.itemProperties(ESSENCE_KEY).stacksTo(16).rarity(Rarity.RARE)));

            SEAL_OF_ARAZ = k.register(SEAL_KEY,
                    new Item(Compat.itemProperties(SEAL_KEY).stacksTo(1).rarity(Rarity.EPIC)));

            CORRUPTED_RECORD = k.register(RECORD_KEY,
                    new CorruptedRecordItem(Compat.itemProperties(RECORD_KEY).stacksTo(16).rarity(Rarity.UNCOMMON)));

            // A sword built on the netherite tool material with 5.0f attack damage and -2.4f
            // attack speed passed to sword(); fireResistant keeps the dropped item from burning in
            // fire or lava.
            LAST_LINE = k.register(LAST_LINE_KEY,
                    new LastLineItem(Compat.itemProperties(LAST_LINE_KEY).sword(ToolMaterial.NETHERITE, 5.0f, -2.4f)
                            .rarity(Rarity.EPIC).fireResistant()));

            // A plain Item with default properties and no stack limit or rarity set; it is not
            // listed in any of the creative tabs filled in init().
            DARKENED_TOTEM = k.register(DARKENED_TOTEM_KEY,
                    new Item(Compat.itemProperties(DARKENED_TOTEM_KEY)));

            // Wardrobe item
            WARDROBE_ITEM = k.register(WARDROBE_ITEM_KEY,
                    new BlockItem(WARDROBE, Compat.itemProperties(WARDROBE_ITEM_KEY).useBlockDescriptionPrefix()));

            // Building block items
            UNFINISHED_STONE_ITEM = k.register(
                    ResourceKey.create(Registries.ITEM, id("yarim_tas")),
                    new BlockItem(UNFINISHED_STONE, Compat.itemProperties(ResourceKey.create(Registries.ITEM, id("yarim_tas"))).useBlockDescriptionPrefix())
            );
            UNFINISHED_BRICKS_ITEM = k.register(
                    ResourceKey.create(Registries.ITEM, id("yarim_tugla")),
                    new BlockItem(UNFINISHED_BRICKS, Compat.itemProperties(ResourceKey.create(Registries.ITEM, id("yarim_tugla"))).useBlockDescriptionPrefix())
            );
            INK_VEINED_STONE_ITEM = k.register(
                    ResourceKey.create(Registries.ITEM, id("murekkep_catlagi")),
                    new BlockItem(INK_VEINED_STONE, Compat.itemProperties(ResourceKey.create(Registries.ITEM, id("murekkep_catlagi"))).useBlockDescriptionPrefix())
            );

            RATTLE_POUCH = k.register(RATTLE_POUCH_KEY,
                    new RattlePouchItem(Compat.itemProperties(RATTLE_POUCH_KEY).stacksTo(16)));

            // The observation log stacks to 1 and is the last registration, after every block
            // field that a BlockItem needs.
            OBSERVATION_LOG = k.register(OBSERVATION_LOG_KEY,
                    new ObservationLogItem(Compat.itemProperties(OBSERVATION_LOG_KEY).stacksTo(1).rarity(Rarity.UNCOMMON)));
        });
    }

    /**
     * Registers a variable-range sound event and returns it; the same id serves as registry key
     * and event location, so sound(k, "av") registers and creates araz:av.
     */
    private static SoundEvent sound(Registrar<SoundEvent> k, String name) {
        return k.register(id(name), SoundEvent.createVariableRangeEvent(id(name)));
    }

    // =========================================================================
    //  Initialization phase (everything that is not registration)
    // =========================================================================

    public static void init() {
        // init() only wires things up; it registers no content, and everything it touches through
        // the static fields must already be set by register().
        Platform p = Platform.I;

        // Attributes
        p.registerAttributes(() -> ARAZ, ArazEntity::createAttributes);

        // Creative tabs
        p.addToTab(SPAWN_EGGS_TAB, () -> List.of(SPAWN_EGG));
        // Tab contents are given as suppliers, so the item fields are read only when a supplier is
        // called, not while init() builds the lambdas.
        p.addToTab(INGREDIENTS_TAB, () -> List.of(ESSENCE_OF_ARAZ, SEAL_OF_ARAZ, CORRUPTED_RECORD, LAST_LINE, OBSERVATION_LOG));
        // The remaining three tabs use keys built inline with Compat.mc, just like the two
        // constants declared above.
        p.addToTab(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Compat.mc("functional_blocks")),
                () -> List.of(WARDROBE_ITEM));
        p.addToTab(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Compat.mc("building_blocks")),
                () -> List.of(UNFINISHED_STONE_ITEM, UNFINISHED_BRICKS_ITEM, INK_VEINED_STONE_ITEM));
        p.addToTab(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Compat.mc("tools_and_utilities")),
                () -> List.of(RATTLE_POUCH));

        // Packets

        // Client → server: breath
        p.serverboundPacket(BreathPayload.PACKET_TYPE, (payload, player) -> Breath.onPacket(player, payload));

        // Server → client: wardrobe scene
        p.clientboundPacket(WardrobeScenePayload.PACKET_TYPE);

        // Wardrobe use on block right-click
        p.onBlockUse((player, level, hand, hit) -> Wardrobes.onUse(player, level, hit.getBlockPos()));

        // Wardrobes and lures at level tick end
        p.onLevelTickEnd(level -> { Wardrobes.tick(level); Lures.tick(level); });

        // Server-to-client payload types are declared without a handler on this side, since the
        // server only sends them.
        p.clientboundPacket(JumpscarePayload.PACKET_TYPE);
        p.clientboundPacket(PossessionPayload.PACKET_TYPE);
        p.clientboundPacket(BloodMoonPayload.PACKET_TYPE);

        p.clientboundPacket(SealPayload.PACKET_TYPE);

        p.clientboundPacket(VoiceLinePayload.PACKET_TYPE);

        // Status, speech and action payloads are declared here; only status and action get resent
        // on join and on channel opening below.
        p.clientboundPacket(ArazStatusPayload.PACKET_TYPE);
        p.clientboundPacket(ArazSpeechPayload.PACKET_TYPE);
        p.clientboundPacket(ArazActionPayload.PACKET_TYPE);
        // Both the join hook and the channel-opened hooks call update(..., true), so a client
        // whose channel opens after the join event still receives the current status and action
        // state.
        p.onJoin(player -> {
            ArazStatusPayload.update(Compat.world(player), player, true);
            ArazActionPayload.update(Compat.world(player), player, true);
        });
        // Resend the state once the client opens the channel
        p.onChannelOpened(ArazStatusPayload.PACKET_TYPE,
                player -> ArazStatusPayload.update(Compat.world(player), player, true));
        // There is no channel-opened resend for ArazSpeechPayload; only status and action are
        // pushed again.
        p.onChannelOpened(ArazActionPayload.PACKET_TYPE,
                player -> ArazActionPayload.update(Compat.world(player), player, true));

        // Client → server: voice intents and voice hello
        p.serverboundPacket(VoiceIntentPayload.PACKET_TYPE,
                (payload, player) -> HauntManager.voiceIntent(player, payload.intent()));
        // The hello handler ignores the payload's content and passes only the player on.
        p.serverboundPacket(ArazVoiceHelloPayload.PACKET_TYPE,
                (payload, player) -> ArazVoiceHelloPayload.onReceived(player));

        // Subsystems
        HauntManager.init();
        ArazAltar.init();
        Observer.init();
        RecordLoot.init();
        Chase.init();

        // Sleep blocking while haunted or possessed (if enabled in the config)
        p.allowSleep((player, sleepingPos) -> {
            // Sleep is refused only for server players, only when the config flag sleepBlocking is
            // on, and only while the player is actively haunted or possessed; the player then sees
            // a dark-red action-bar message and hears a voice line from behind.
            if (player instanceof ServerPlayer sp && ModConfig.get().sleepBlocking()
                    && (HauntManager.isActivelyHaunted(sp.getUUID()) || PossessionManager.isPossessed(sp.getUUID()))) {
                sp.connection.send(new ClientboundSetActionBarTextPacket(
                        Component.translatable("araz.uyku").withStyle(ChatFormatting.DARK_RED)));
                VoiceLines.sayFromBehind(sp, VoiceLine.DONT_SLEEP);
                // Returning a problem rejects the bed attempt for this player.
                return Player.BedSleepingProblem.OTHER_PROBLEM;
            }
            // null means this hook raises no objection, so the usual sleep rules decide.
            return null;
        });

        // /canavardev and /monsterdev — toggles dev mode
        p.commands((dispatcher, registryAccess, environment) -> {
            // Both names register the same operator-only toggle; the english flag only chooses the
            // language of the reply.
            for (String name : new String[]{"canavardev", "monsterdev"}) {
                boolean english = name.equals("monsterdev");
                dispatcher.register(Commands.literal(name)
                        .requires(Compat::isOperator)
                        .executes(ctx -> {
                            // The flag is global for the whole server, not per player, and
                            // resetState() sets it back to false when the server stops.
                            DevMode.on = !DevMode.on;
                            // Fast-forward pending timers when dev mode is turned on
                            if (DevMode.on) HauntManager.fastForwardTimers(ctx.getSource().getServer());
                            // Read after the fast-forward call, so the reply always matches the
                            // state the toggle just produced.
                            boolean on = DevMode.on;
                            String msg = english
                                    ? (on ? "🔧 Monster dev mode ON — jumpscare 100%, encounters every ~10-20 s, no night requirement, bed visit on every sleep"
                                          : "🔧 Monster dev mode OFF — back to normal values")
                                    : (on ? "🔧 Canavar dev modu AÇIK — jumpscare %100, karşılaşma ~10-20 sn, gece şartı yok, uyku ziyareti her uykuda"
                                          : "🔧 Canavar dev modu KAPALI — normal değerlere dönüldü");
                            // Passing false means the feedback is not broadcast to other
                            // operators.
                            ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
                            // Returning 1 tells Brigadier the command succeeded once.
                            return 1;
                        }));
            }
        });

        // Disconnection — forget per-player state
        p.onLeave(player -> {
            // Each subsystem that keeps per-player data is told to drop it here on disconnect; a
            // new subsystem holding data per player or UUID needs its own forget call in this
            // list.
            HauntManager.onPlayerLeft(player);
            Breath.forget(player);
            Wardrobes.forget(player);
            VoiceBridge.forget(player.getUUID());
            VoiceLines.forget(player.getUUID());
            Observer.forget(player.getUUID());
            BloodMoon.forget(player.getUUID());
            Chase.forget(player.getUUID());
            ArazStatusPayload.forget(player.getUUID());
            ArazActionPayload.forget(player.getUUID());
            ArazVoiceHelloPayload.forget(player.getUUID());
        });

        // Reset run state when the server stops
        p.onServerStopped(server -> resetState());

        // /kalinti — teleports to the portal ruin; /kalinti burada|here builds one
        p.commands((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("kalinti").requires(Compat::isOperator)
                        .then(Commands.literal("burada").executes(ctx -> PortalRuin.buildHereCommand(ctx.getSource())))
                        .then(Commands.literal("here").executes(ctx -> PortalRuin.buildHereCommand(ctx.getSource())))
                        .executes(ctx -> {
                            // getPlayerOrException throws CommandSyntaxException when the source
                            // is not a player, such as the console, and Brigadier reports that as
                            // a failed command.
                            ServerPlayer sp = ctx.getSource().getPlayerOrException();
                            ServerLevel lvl = sp.level();
                            BlockPos m = PortalRuin.location(lvl);
                            // Places the player at the block centre on X, one block above, and 4.5
                            // blocks toward +Z from the ruin location, facing yaw 0 and pitch 0; a
                            // location of (100, 64, -20) puts the player at (100.5, 65.0, -15.5).
                            Compat.teleport(sp, lvl, m.getX() + 0.5, m.getY() + 1.0, m.getZ() + 4.5, 0f, 0f);
                            ctx.getSource().sendSuccess(() -> Component
                                    .literal("⛬ Portal kalıntısı: " + m.getX() + " " + m.getY() + " " + m.getZ()), false);
                            return 1;
                        })
        ));

        // /araz help and aliases
        p.commands((dispatcher, registryAccess, environment) -> {
            // Bare /araz and both help aliases run the same helpCommand. The root has no operator
            // requirement; among the subcommands, only whisper adds one.
            var root = Commands.literal("araz").executes(ctx -> helpCommand(ctx.getSource()));
            for (String name : new String[]{"help", "yardim"}) {
                root.then(Commands.literal(name).executes(ctx -> helpCommand(ctx.getSource())));
            }
            // /araz altar
            for (String name : new String[]{"altar", "sunak"}) {
                // The altar subcommand has no requirement, so any player can use it.
                root.then(Commands.literal(name).executes(ctx -> { ArazHelp.altar(ctx.getSource().getPlayerOrException()); return 1; }));
            }
            // /araz whisper — plays a test voice line (operators only)
            for (String name : new String[]{"whisper", "fisilda"}) {
                root.then(Commands.literal(name).requires(Compat::isOperator).executes(ctx -> {
                    // The reply is the line's 1-based position followed by the fixed text "/12"
                    // and the line's subtitle; ordinal 0 shows "1/12  " and then the translation
                    // of subtitles.araz.replik.<soundName>.
                    VoiceLine line = VoiceLines.playTest(ctx.getSource().getPlayerOrException());
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            (line.ordinal() + 1) + "/12  ").append(
                            Component.translatable("subtitles.araz.replik." + line.soundName())), false);
                    return 1;
                }));
            }
            // Registered only after every then() call, so the dispatcher receives the complete
            // tree of subcommands.
            dispatcher.register(root);
        });

        // Config
        ModConfig.load();

        // Logged once, as the last step of init(), after the config has been loaded.
        LOGGER.info("Araz has awakened — something unfinished is watching you in the dark.");
    }

    /**
     * Clears all per-run state and turns dev mode off.
     */
    static void resetState() {
        // Called from the onServerStopped hook. Several subsystems also appear in the onLeave
        // list, but here they lose their whole-run state rather than one player's entry.
        HauntManager.reset();
        PossessionManager.reset();
        BloodMoon.reset();
        Observer.reset();
        HauntedHerd.reset();
        VoiceLines.reset();
        Chase.reset();
        ArazStatusPayload.reset();
        ArazActionPayload.reset();
        PortalRuin.reset();
        ArazVoiceHelloPayload.reset();
        ArazAltar.reset();
        Wardrobes.reset();
        // Dev mode is switched off last, so the next server start begins with normal values.
        DevMode.on = false;
    }

    public static Identifier id(String path) {
        // Every mod identifier goes through this method; id("dolap") gives araz:dolap.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Shows the help to the command's player.
     */
    private static int helpCommand(CommandSourceStack source) throws CommandSyntaxException {
        // The help always uses the overworld, whatever dimension the player is in.
        ServerPlayer p = source.getPlayerOrException();
        ArazHelp.showHelp(p.level().getServer().overworld(), p);
        return 1;
    }

    /**
     * Awards the given criterion if the advancement exists.
     */
    public static void grantAdvancement(ServerPlayer player, Identifier id, String criterion) {
        // get returns null for an id that has no loaded advancement, in which case nothing is
        // awarded and no error is raised.
        AdvancementHolder advancement = player.level().getServer().getAdvancements().get(id);
        if (advancement != null) {
            player.getAdvancements().award(advancement, criterion);
        }
    }
}
