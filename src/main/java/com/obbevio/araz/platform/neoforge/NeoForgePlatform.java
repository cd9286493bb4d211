package com.obbevio.araz.platform.neoforge;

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
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge implementation of {@link Platform}, bridging the Araz service seams onto the NeoForge
 * event model:
 *
 * <ul>
 *   <li>{@link #register}, {@link #registerAttributes} and {@link #addToTab} listen for
 *       {@code RegisterEvent}, {@code EntityAttributeCreationEvent} and
 *       {@code BuildCreativeModeTabContentsEvent} on the mod bus.</li>
 *   <li>Gameplay hooks listen on the NeoForge bus, narrowing levels and players down to their
 *       server-side types.</li>
 *   <li>{@link #onBlockUse} cancels a right-click once the hook returns anything but
 *       {@code PASS}. {@link #onBlockBroken} listens at {@code LOWEST} and runs the hook at the
 *       start of the next server tick, only if the block actually changed.</li>
 * </ul>
 *
 * <p>Packets are held in {@link #CLIENT_PACKETS} / {@link #SERVER_PACKETS} and registered in
 * {@link #registerPackets} when {@code RegisterPayloadHandlersEvent} fires on the mod bus.</p>
 */
public final class NeoForgePlatform implements Platform {
	private static final String NETWORK_VERSION = "1";

	/** Client-bound packets, held until the payload registrar is open. */
	static final List<ArazPacketType<?>> CLIENT_PACKETS = new ArrayList<>();

	/** Server-bound packets, held until the payload registrar is open. */
	private static final List<ServerPacket<?>> SERVER_PACKETS = new ArrayList<>();

	/** Client receivers keyed by channel id. */
	static final Map<Identifier, Consumer<ArazPacket>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();

	/**
	 * Filled by every break listener and drained at the start of each server tick. breakHooked
	 * keeps that drain listener to a single registration, however many times onBlockBroken is
	 * called.
	 */
	private static final List<Runnable> AFTER_BREAK = new ArrayList<>();
	private static boolean breakHooked;
	private static final List<BiFunction<Player, BlockPos, Player.BedSleepingProblem>> SLEEP_PERMISSION = new ArrayList<>();
	private static final List<BiConsumer<LivingEntity, BlockPos>> SLEEP_STARTED = new ArrayList<>();
	private static IEventBus modEventBus;

	/**
	 * Wires the mod-bus listeners that must exist before construction ends. Called once from
	 * {@link NeoForgeEntrypoint}.
	 */
	static void bootstrap(IEventBus modBus) {
		// register, registerAttributes and addToTab need this bus. They throw until it is set.
		modEventBus = modBus;
		modBus.addListener(RegisterPayloadHandlersEvent.class, NeoForgePlatform::registerPackets);
	}

	private static IEventBus modEventBus() {
		if (modEventBus == null) {
			throw new IllegalStateException("NeoForgePlatform.bootstrap(modBus) was not called");
		}
		return modEventBus;
	}

	@Override
	public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<Registrar<T>> group) {
		// Each call adds its own RegisterEvent listener. event.register only invokes the helper
		// when the event is for registryKey, so group runs once, for that registry only.
		modEventBus().addListener(RegisterEvent.class, event ->
				event.register(registryKey, helper -> group.accept(new Registrar<>() {
					@Override
					public ResourceKey<? extends Registry<T>> registryKey() {
						return registryKey;
					}

					@Override
					public <V extends T> V register(ResourceKey<T> key, V value) {
						// The same instance is returned so callers can keep a reference to the
						// registered object.
						helper.register(key, value);
						return value;
					}
				})));
	}

	@Override
	public void registerAttributes(Supplier<? extends EntityType<? extends LivingEntity>> type,
	                               Supplier<AttributeSupplier.Builder> builder) {
		modEventBus().addListener(EntityAttributeCreationEvent.class,
				event -> event.put(type.get(), builder.get().build()));
	}

	@Override
	public void addToTab(ResourceKey<CreativeModeTab> tab, Supplier<List<ItemLike>> items) {
		modEventBus().addListener(BuildCreativeModeTabContentsEvent.class, event -> {
			// The event fires once per tab. The supplier is read only for the matching tab, and
			// only when that tab is built.
			if (event.getTabKey().equals(tab)) {
				for (ItemLike item : items.get()) {
					event.accept(item);
				}
			}
		});
	}

	@Override
	public void onServerTickEnd(Consumer<MinecraftServer> listener) {
		NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class,
				event -> listener.accept(event.getServer()));
	}

	@Override
	public void onLevelTickEnd(Consumer<ServerLevel> listener) {
		NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
			// Level ticks also fire for client levels. Only server levels reach the listener.
			if (event.getLevel() instanceof ServerLevel level) {
				listener.accept(level);
			}
		});
	}

	@Override
	public void onServerStopped(Consumer<MinecraftServer> listener) {
		NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class,
				event -> listener.accept(event.getServer()));
	}

	@Override
	public void onBlockBroken(BlockBroken listener) {
		// Capture the state and block entity now; the listener runs at the start of the next
		// server tick, and only if the block at that position actually changed.
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, BreakBlockEvent.class, event -> {
			// Only breaks on a ServerLevel by a ServerPlayer are queued. Client-side events and
			// other breakers are ignored.
			if (event.getLevel() instanceof ServerLevel level
					&& event.getPlayer() instanceof ServerPlayer player) {
				BlockPos pos = event.getPos().immutable();
				BlockState state = event.getState();
				// Read during the event, before the break takes effect, so the listener gets the
				// block entity as it was before removal.
				BlockEntity blockEntity = level.getBlockEntity(pos);
				AFTER_BREAK.add(() -> {
					// BlockState instances are shared, so a reference compare works. A break that
					// was cancelled leaves the same state in place, and then the listener is
					// skipped.
					if (level.getBlockState(pos) != state) {
						listener.onBroken(level, player, pos, state, blockEntity);
					}
				});
			}
		});
		if (!breakHooked) {
			breakHooked = true;
			NeoForge.EVENT_BUS.addListener(ServerTickEvent.Pre.class, event -> {
				if (AFTER_BREAK.isEmpty()) return;
				// Copy, then clear, so runnables queued while this batch runs wait for the next
				// tick instead of changing the list during iteration.
				List<Runnable> queue = new ArrayList<>(AFTER_BREAK);
				AFTER_BREAK.clear();
				queue.forEach(Runnable::run);
			});
		}
	}

	@Override
	public void onBlockUse(BlockUse listener) {
		NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, event -> {
			InteractionResult result = listener.onUse(event.getEntity(), event.getLevel(),
					event.getHand(), event.getHitVec());
			// Any result other than PASS cancels the click and reports that result. PASS lets
			// other handlers and the default handling continue.
			if (result != InteractionResult.PASS) {
				event.setCanceled(true);
				event.setCancellationResult(result);
			}
		});
	}

	@Override
	public void onJoin(Consumer<ServerPlayer> listener) {
		NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
			if (event.getEntity() instanceof ServerPlayer player) {
				listener.accept(player);
			}
		});
	}

	@Override
	public void onLeave(Consumer<ServerPlayer> listener) {
		NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
			if (event.getEntity() instanceof ServerPlayer player) {
				listener.accept(player);
			}
		});
	}

	@Override
	public void allowSleep(BiFunction<Player, BlockPos, Player.BedSleepingProblem> listener) {
		// The first listener joins NeoForge's sleep check; a problem already set by another mod stays.
		if (SLEEP_PERMISSION.isEmpty()) {
			NeoForge.EVENT_BUS.addListener(CanPlayerSleepEvent.class, event -> {
				if (event.getProblem() == null) event.setProblem(querySleepPermission(event.getEntity(), event.getPos()));
			});
		}
		SLEEP_PERMISSION.add(listener);
	}

	@Override
	public void onSleepStarted(BiConsumer<LivingEntity, BlockPos> listener) {
		// The first listener joins the player tick; the sleep timer equals 1 only on the first asleep tick.
		if (SLEEP_STARTED.isEmpty()) {
			NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> {
				if (event.getEntity() instanceof ServerPlayer sp && sp.isSleeping() && sp.getSleepTimer() == 1) {
					notifySleepStarted(sp, sp.getSleepingPos().orElse(sp.blockPosition()));
				}
			});
		}
		SLEEP_STARTED.add(listener);
	}

	/** Returns the first non-null sleeping problem reported by a registered listener, or null. */
	public static Player.BedSleepingProblem querySleepPermission(Player player, BlockPos pos) {
		// Listeners are asked in registration order. The first non-null problem wins, and the
		// listeners after it are not called.
		for (BiFunction<Player, BlockPos, Player.BedSleepingProblem> listener : SLEEP_PERMISSION) {
			Player.BedSleepingProblem problem = listener.apply(player, pos);
			if (problem != null) return problem;
		}
		return null;
	}

	/** Notifies every registered listener that the entity started sleeping at the position. */
	public static void notifySleepStarted(LivingEntity entity, BlockPos pos) {
		for (BiConsumer<LivingEntity, BlockPos> listener : SLEEP_STARTED) {
			listener.accept(entity, pos);
		}
	}

	@Override
	public void commands(CommandRegistration listener) {
		NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class,
				event -> listener.register(event.getDispatcher(), event.getBuildContext(),
						event.getCommandSelection()));
	}

	@Override
	public void modifyBuiltinLoot(LootModifier listener) {
		NeoForge.EVENT_BUS.addListener(LootTableLoadEvent.class, event ->
				listener.modify(event.getName(), pool -> event.getTable().addPool(pool.build())));
	}

	@Override
	public <T extends ArazPacket> void clientboundPacket(ArazPacketType<T> type) {
		CLIENT_PACKETS.add(type);
	}

	@Override
	public <T extends ArazPacket> void serverboundPacket(ArazPacketType<T> type, BiConsumer<T, ServerPlayer> handler) {
		SERVER_PACKETS.add(new ServerPacket<>(type, handler));
	}

	/** Registers every packet submitted so far on an optional payload registrar. */
	private static void registerPackets(RegisterPayloadHandlersEvent event) {
		// Optional, so a peer without these payloads can still connect. For this reason
		// sendToPlayer and the client's sendToServer check hasChannel first.
		PayloadRegistrar registrar = event.registrar(NETWORK_VERSION).optional();
		// Only packets submitted before this event fires are registered. Later clientboundPacket
		// or serverboundPacket calls never reach the registrar.
		for (ArazPacketType<?> type : CLIENT_PACKETS) {
			registerClientbound(registrar, type);
		}
		for (ServerPacket<?> packet : SERVER_PACKETS) {
			registerServerbound(registrar, packet);
		}
	}

	private static <T extends ArazPacket> void registerClientbound(PayloadRegistrar registrar,
	                                                               ArazPacketType<T> type) {
		registrar.playToClient(type.type(), type.codec());
	}

	private static <T extends ArazPacket> void registerServerbound(PayloadRegistrar registrar,
	                                                               ServerPacket<T> packet) {
		registrar.playToServer(packet.type().type(), packet.type().codec(),
				(incoming, context) -> {
					// Packets whose context has no ServerPlayer are dropped without calling the
					// handler.
					if (context.player() instanceof ServerPlayer serverPlayer) {
						packet.handler().accept(incoming, serverPlayer);
					}
				});
	}

	/** Hands a clientbound packet to the receiver registered for its channel, if any. */
	static void dispatchOnClient(ArazPacket packet) {
		// A packet whose id has no receiver is dropped.
		Consumer<ArazPacket> receiver = CLIENT_RECEIVERS.get(packet.type().id());
		if (receiver != null) {
			receiver.accept(packet);
		}
	}

	@Override
	public void sendToPlayer(ServerPlayer player, ArazPacket packet) {
		// Skips players with no connection and clients that lack this optional channel.
		if (player.connection == null || !player.connection.hasChannel(packet.type())) return;
		PacketDistributor.sendToPlayer(player, packet);
	}

	@Override
	public boolean canSendTo(ServerPlayer player, ArazPacketType<?> type) {
		return player.connection != null && player.connection.hasChannel(type.type());
	}

	@Override
	public boolean channelRevealsAddon() {
		return false;
	}

	@Override
	public void onChannelOpened(ArazPacketType<?> type, Consumer<ServerPlayer> listener) {
		// No-op: channelRevealsAddon() is false.
	}

	@Override
	public Path configDir() {
		return FMLPaths.CONFIGDIR.get();
	}

	@Override
	public boolean modLoaded(String modId) {
		return ModList.get().isLoaded(modId);
	}

	private record ServerPacket<T extends ArazPacket>(ArazPacketType<T> type,
	                                                  BiConsumer<T, ServerPlayer> handler) {}
}
