/*
 * Adapts the Platform callbacks to Forge: each registration method wraps the caller's listener in
 * a Forge event listener and turns event fields into the callback's arguments. bootstrap must run
 * before register, which reaches the mod bus group through modEventBus(). Packet types are only
 * collected into static lists by clientboundPacket and serverboundPacket; setupChannels later
 * turns them into a main channel and, for four voice types, a second optional channel. Block
 * breaks are queued in AFTER_BREAK and checked at the start of the next server tick.
 */
package com.obbevio.araz.platform.forge;

import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazActionPayload;
import com.obbevio.araz.ArazStatusPayload;
import com.obbevio.araz.ArazVoiceHelloPayload;
import com.obbevio.araz.VoiceIntentPayload;
import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;
import com.obbevio.araz.platform.Platform;
import com.obbevio.araz.platform.Registrar;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.payload.PayloadFlow;
import net.minecraftforge.registries.RegisterEvent;

/** Forge implementation of {@link Platform}. */
public final class ForgePlatform implements Platform {

    /**
     * Mod id checked with ModList on the client to decide whether the voice channel is built.
     */
    private static final String VOICE_ADDON = "araz_voice";
    /**
     * Shared protocol version for both channels built in setupChannels.
     */
    private static final int NETWORK_VERSION = 2;

    /**
     * Set by bootstrap and read through modEventBus(), which throws instead of returning null.
     */
    private static BusGroup modEventBus;
    /**
     * Null until setupChannels runs.
     */
    private static Channel<CustomPacketPayload> mainChannel;
    /**
     * Stays null when setupChannels skips the voice channel; sendToPlayer and canSendTo then treat
     * it as nothing to send to.
     */
    private static Channel<CustomPacketPayload> voiceChannel;

    /**
     * Must run before any register(...) call, or modEventBus() throws.
     */
    static void bootstrap(FMLJavaModLoadingContext context) {
        modEventBus = context.getModBusGroup();
    }

    /**
     * Throws IllegalStateException if bootstrap has not set the bus group yet.
     */
    private static BusGroup modEventBus() {
        if (modEventBus == null) {
            throw new IllegalStateException("ForgePlatform.bootstrap(...) was not called");
        }
        return modEventBus;
    }

    // ---- Registries ----

    @Override
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<Registrar<T>> group) {
        // The Registrar given to group only exists inside the RegisterEvent; event.register runs
        // the consumer for the registry named by registryKey, so group is never called here
        // directly.
        Consumer<RegisterEvent> listener = event -> event.register(registryKey, helper ->
                group.accept(new Registrar<T>() {
                    @Override
                    public ResourceKey<? extends Registry<T>> registryKey() {
                        return registryKey;
                    }

                    @Override
                    public <V extends T> V register(ResourceKey<T> key, V value) {
                        // Forwards to Forge's helper and hands the same value back, so callers can
                        // keep the instance they registered.
                        helper.register(key, value);
                        return value;
                    }
                }));
        // Nothing is registered now; the listener waits for the RegisterEvent on the mod bus.
        RegisterEvent.getBus(modEventBus()).addListener(listener);
    }

    // ---- Entity types ----

    @Override
    public void registerAttributes(
            Supplier<? extends EntityType<? extends LivingEntity>> type,
            Supplier<AttributeSupplier.Builder> builder) {
        // Both suppliers are read only when the event fires, so the entity type need not exist
        // when registerAttributes is called.
        Consumer<EntityAttributeCreationEvent> listener =
                event -> event.put(type.get(), builder.get().build());
        EntityAttributeCreationEvent.BUS.addListener(listener);
    }

    // ---- Creative tabs ----

    @Override
    public void addToTab(ResourceKey<CreativeModeTab> tab, Supplier<List<ItemLike>> items) {
        Consumer<BuildCreativeModeTabContentsEvent> listener = event -> {
            // The event fires once per tab, so items are only added to the tab whose key matches.
            if (tab.equals(event.getTabKey())) {
                // items.get() is called on each matching event, not once at registration.
                for (ItemLike item : items.get()) {
                    event.accept(item);
                }
            }
        };
        BuildCreativeModeTabContentsEvent.BUS.addListener(listener);
    }

    // ---- Lifecycle ----

    @Override
    public void onServerTickEnd(Consumer<MinecraftServer> listener) {
        // Post runs after the server's own tick work.
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> listener.accept(event.server()));
    }

    @Override
    public void onLevelTickEnd(Consumer<ServerLevel> listener) {
        TickEvent.LevelTickEvent.Post.BUS.addListener(event -> {
            // Only server levels are forwarded; any other level is skipped.
            if (event.level() instanceof ServerLevel level) {
                listener.accept(level);
            }
        });
    }

    @Override
    public void onServerStopped(Consumer<MinecraftServer> listener) {
        ServerStoppedEvent.BUS.addListener(event -> listener.accept(event.getServer()));
    }

    /**
     * Breaks are captured when the break event fires and reported at the start of the next server tick, once the
     * block has actually changed. The block entity is taken before the break so its contents are still there.
     */
    private static final List<Runnable> AFTER_BREAK = new ArrayList<>();

    /**
     * Makes sure one tick hook drains AFTER_BREAK no matter how often onBlockBroken is called,
     * while each call still adds its own break listener.
     */
    private static boolean breakHooked;

    @Override
    public void onBlockBroken(Platform.BlockBroken listener) {
        // Breaks outside a ServerLevel or by a non-ServerPlayer are ignored and never queued.
        Consumer<BlockEvent.BreakEvent> capture = event -> {
            if (!(event.getLevel() instanceof ServerLevel level)) {
                return;
            }
            if (!(event.getPlayer() instanceof ServerPlayer player)) {
                return;
            }
            // Kept as an immutable copy because the queued check reads it on a later tick.
            var pos = event.getPos().immutable();
            var state = event.getState();
            // Taken before the break so deferred listeners still see the block entity's contents.
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // If the state at pos is still the same instance next tick, the break did not go
            // through and the listener is skipped; stone turned to air differs, so the listener is
            // called.
            AFTER_BREAK.add(() -> {
                if (level.getBlockState(pos) != state) {
                    listener.onBroken(level, player, pos, state, blockEntity);
                }
            });
        };
        // Lowest priority; the queued checks run at the start of the next server tick.
        BlockEvent.BreakEvent.BUS.addListener((byte) -128, capture);
        // breakHooked guards the single Pre tick hook; without it each onBlockBroken call would
        // drain the queue again.
        if (!breakHooked) {
            breakHooked = true;
            TickEvent.ServerTickEvent.Pre.BUS.addListener(event -> processBroken());
        }
    }

    /**
     * Runs on each server tick start and returns early when nothing is queued.
     */
    private static void processBroken() {
        if (AFTER_BREAK.isEmpty()) {
            return;
        }
        // The queue is copied and cleared before running, so checks queued while running stay for
        // the next tick instead of changing the list during iteration.
        var pending = new ArrayList<>(AFTER_BREAK);
        AFTER_BREAK.clear();
        pending.forEach(Runnable::run);
    }

    @Override
    public void onBlockUse(Platform.BlockUse listener) {
        // Any result other than PASS becomes the event's cancellation result and cancels it; PASS
        // leaves normal handling alone.
        PlayerInteractEvent.RightClickBlock.BUS.addListener(event -> {
            var result = listener.onUse(
                    event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            if (result != InteractionResult.PASS) {
                event.setCancellationResult(result);
                // Returning true cancels the event.
                return true;
            }
            return false;
        });
    }

    @Override
    public void onJoin(Consumer<ServerPlayer> listener) {
        // Only ServerPlayer entities reach the listener.
        Consumer<PlayerEvent.PlayerLoggedInEvent> loggedIn = event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                listener.accept(player);
            }
        };
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(loggedIn);
    }

    @Override
    public void onLeave(Consumer<ServerPlayer> listener) {
        // Same filtering as onJoin, for logout.
        Consumer<PlayerEvent.PlayerLoggedOutEvent> loggedOut = event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                listener.accept(player);
            }
        };
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(loggedOut);
    }

    @Override
    public void allowSleep(BiFunction<Player, BlockPos, Player.BedSleepingProblem> listener) {
        Consumer<PlayerSleepInBedEvent> sleepCheck = event -> {
            // The listener is only asked when no earlier handler set a result; a null answer
            // leaves the event unchanged.
            if (event.getResultStatus() == null) {
                var problem = listener.apply(event.getEntity(), event.getPos());
                if (problem != null) {
                    event.setResult(problem);
                }
            }
        };
        PlayerSleepInBedEvent.BUS.addListener(sleepCheck);
    }

    @Override
    public void onSleepStarted(BiConsumer<LivingEntity, BlockPos> listener) {
        // Fires on the first tick the player is asleep.
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> checkSleep(event.player(), listener));
    }

    private static void checkSleep(Player player, BiConsumer<LivingEntity, BlockPos> listener) {
        // A sleep timer of 1 matches only the first sleeping tick, so the listener fires once per
        // sleep.
        if (player instanceof ServerPlayer sp && sp.isSleeping() && sp.getSleepTimer() == 1) {
            // Falls back to the player's own position when no sleeping position is set.
            listener.accept(sp, sp.getSleepingPos().orElse(sp.blockPosition()));
        }
    }

    @Override
    public void commands(Platform.CommandRegistration listener) {
        // Passes the dispatcher, build context and command selection from the event unchanged.
        Consumer<RegisterCommandsEvent> registration = event ->
                listener.register(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
        RegisterCommandsEvent.BUS.addListener(registration);
    }

    @Override
    public void modifyBuiltinLoot(Platform.LootModifier listener) {
        Consumer<LootTableLoadEvent> lootLoad = event -> {
            // The listener gets the table name to choose tables; each pool builder it supplies is
            // built and added to the table being loaded.
            listener.modify(event.getName(), pool -> event.getTable().addPool(pool.build()));
        };
        LootTableLoadEvent.BUS.addListener(lootLoad);
    }

    // ---- Addon networking ----

    /** A serverbound packet type with its handler, kept until {@link #setupChannels} builds the channels. */
    private record ServerPacket<T extends ArazPacket>(
            ArazPacketType<T> type, BiConsumer<T, ServerPlayer> handler) {}

    /** Clientbound packet types, added to the channels in {@link #setupChannels}. */
    static final List<ArazPacketType<?>> CLIENT_PACKETS = new ArrayList<>();

    /**
     * Must be filled before setupChannels runs, since the lists are only read there; types added
     * later are on no channel.
     */
    private static final List<ServerPacket<?>> SERVER_PACKETS = new ArrayList<>();

    @Override
    public <T extends ArazPacket> void clientboundPacket(ArazPacketType<T> type) {
        // Only records the type; channels are built in setupChannels.
        CLIENT_PACKETS.add(type);
    }

    @Override
    public <T extends ArazPacket> void serverboundPacket(
            ArazPacketType<T> type, BiConsumer<T, ServerPlayer> handler) {
        // The handler stays paired with its type until addServerbound wraps it.
        SERVER_PACKETS.add(new ServerPacket<>(type, handler));
    }

    /** Client-side receivers by packet id, used by {@link #dispatchOnClient}. */
    static final Map<Identifier, Consumer<ArazPacket>> CLIENT_RECEIVERS =
            new ConcurrentHashMap<>();

    /**
     * The id that keys CLIENT_RECEIVERS and picks the channel in sendToPlayer.
     */
    static Identifier channelIdOf(ArazPacket packet) {
        return packet.type().id();
    }

    /**
     * A packet with no receiver for its id is dropped without error.
     */
    static void dispatchOnClient(ArazPacket packet) {
        var receiver = CLIENT_RECEIVERS.get(channelIdOf(packet));
        if (receiver != null) {
            receiver.accept(packet);
        }
    }

    /** Whether a packet type rides the optional voice channel instead of the main one. */
    private static boolean onVoiceChannel(ArazPacketType<?> type) {
        // Compared by identity, so only these four exact type instances use the voice channel.
        return type == ArazStatusPayload.PACKET_TYPE
                || type == ArazActionPayload.PACKET_TYPE
                || type == VoiceIntentPayload.PACKET_TYPE
                || type == ArazVoiceHelloPayload.PACKET_TYPE;
    }

    /**
     * On each channel, clientbound types are added first, then serverbound() switches the flow for
     * serverbound types; the same onVoiceChannel test splits types between the two channels.
     */
    static void setupChannels() {
        PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> mainFlow =
                ChannelBuilder.named(Araz.id("ana"))
                        .networkProtocolVersion(NETWORK_VERSION)
                        .payloadChannel()
                        .play()
                        .clientbound();
        for (var type : CLIENT_PACKETS) {
            if (!onVoiceChannel(type)) {
                mainFlow = addClientbound(mainFlow, type);
            }
        }
        mainFlow = mainFlow.serverbound();
        for (var packet : SERVER_PACKETS) {
            if (!onVoiceChannel(packet.type())) {
                mainFlow = addServerbound(mainFlow, packet);
            }
        }
        mainChannel = mainFlow.build();

        // Outside the client distribution the voice channel is always built; on a client only if
        // the voice addon is loaded. optional() lets a remote side without it still connect.
        boolean installed = FMLEnvironment.dist != Dist.CLIENT || ModList.isLoaded(VOICE_ADDON);
        if (installed) {
            PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> voiceFlow =
                    ChannelBuilder.named(Araz.id("ses"))
                            .networkProtocolVersion(NETWORK_VERSION)
                            .optional()
                            .payloadChannel()
                            .play()
                            .clientbound();
            for (var type : CLIENT_PACKETS) {
                if (onVoiceChannel(type)) {
                    voiceFlow = addClientbound(voiceFlow, type);
                }
            }
            voiceFlow = voiceFlow.serverbound();
            for (var packet : SERVER_PACKETS) {
                if (onVoiceChannel(packet.type())) {
                    voiceFlow = addServerbound(voiceFlow, packet);
                }
            }
            voiceChannel = voiceFlow.build();
        }
    }

    /**
     * The type's codec accepts any supertype of RegistryFriendlyByteBuf, so casting it to that
     * buffer type is sound for the flow.
     */
    private static <T extends ArazPacket> StreamCodec<RegistryFriendlyByteBuf, T> codec(ArazPacketType<T> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = type.codec();
        return codec.cast();
    }

    private static <T extends ArazPacket> PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> addClientbound(
            PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> flow, ArazPacketType<T> type) {
        // Work is queued with enqueueWork so client receivers run on the main thread instead of
        // the network thread.
        return flow.add(type.type(), codec(type), (packet, context) -> {
            context.enqueueWork(() -> dispatchOnClient(packet));
            context.setPacketHandled(true);
        });
    }

    private static <T extends ArazPacket> PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> addServerbound(
            PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> flow, ServerPacket<T> packet) {
        return flow.add(packet.type().type(), codec(packet.type()), (incoming, context) -> {
            // The sender is read before queueing; when it is null the handler is skipped but the
            // packet is still marked handled.
            var player = context.getSender();
            context.enqueueWork(() -> {
                if (player != null) {
                    packet.handler().accept(incoming, player);
                }
            });
            context.setPacketHandled(true);
        });
    }

    /** The channel for the packet types registered under the given channel id. */
    static Channel<CustomPacketPayload> channel(Identifier channelId) {
        // True if any voice type, in either list, has this channel id; a channel id used only by
        // main-channel types gives the main channel.
        boolean voice = false;
        for (var type : CLIENT_PACKETS) {
            voice |= onVoiceChannel(type) && channelId.equals(type.channel());
        }
        for (var packet : SERVER_PACKETS) {
            voice |= onVoiceChannel(packet.type()) && channelId.equals(packet.type().channel());
        }
        // Can return null when the voice channel was not built.
        return voice ? voiceChannel : mainChannel;
    }

    static Channel<CustomPacketPayload> voiceChannel() {
        return voiceChannel;
    }

    @Override
    public void sendToPlayer(ServerPlayer player, ArazPacket packet) {
        var channel = channel(channelIdOf(packet));
        // A missing channel or connection drops the packet silently.
        if (channel == null || player.connection == null) {
            return;
        }
        // Only sent when the remote side has the channel, so clients without the voice addon get
        // no voice packets.
        if (channel.isRemotePresent(player.connection.getConnection())) {
            channel.send(packet, player.connection.getConnection());
        }
    }

    @Override
    public boolean canSendTo(ServerPlayer player, ArazPacketType<?> type) {
        // Same presence test as sendToPlayer, looked up from the type's channel id.
        var channel = channel(type.channel());
        return channel != null
                && player.connection != null
                && channel.isRemotePresent(player.connection.getConnection());
    }

    @Override
    public boolean channelRevealsAddon() {
        // Always true.
        return true;
    }

    @Override
    public void onChannelOpened(ArazPacketType<?> type, Consumer<ServerPlayer> listener) {
    }

    @Override
    public Path configDir() {
        // Forge's config directory.
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean modLoaded(String modId) {
        // Asks Forge's ModList directly.
        return ModList.isLoaded(modId);
    }
}
