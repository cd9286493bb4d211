/*
 * Client-side half of the platform bridge. Registration calls from common client code are queued
 * in static lists, and the listeners wired by bootstrap drain those lists only when NeoForge fires
 * the matching mod-bus event, so anything queued after that event is missed. Tick and logout hooks
 * go straight onto the game event bus instead. Clientbound packets reach per-type handlers that
 * forward to NeoForgePlatform.dispatchOnClient, which looks up the receiver that receivePacket or
 * receivePacketWithHook stored by channel in the shared receiver map.
 */
package com.obbevio.araz.platform.neoforge;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;
import com.obbevio.araz.platform.ClientPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge implementation of {@link ClientPlatform}.
 *
 * <p>Renderers, HUD layers and key mappings are collected up front and only handed to the mod
 * bus from {@link #bootstrap}, when the matching registration events fire.</p>
 */
public final class NeoForgeClientPlatform implements ClientPlatform {
	private static final List<RendererEntry<?>> RENDERERS = new ArrayList<>();
	private static final List<HudLayer> LAYERS = new ArrayList<>();
	private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
	/**
	 * Set only by bootstrap; settingsScreen dereferences it, so calling settingsScreen before
	 * bootstrap throws a NullPointerException.
	 */
	private static ModContainer container;

	/** Wires the client-only registration events. Called by {@link NeoForgeEntrypoint}. */
	static void bootstrap(IEventBus modBus, ModContainer modContainer) {
		container = modContainer;
		modBus.addListener(EntityRenderersEvent.RegisterRenderers.class,
				event -> RENDERERS.forEach(entry -> entry.register(event)));
		modBus.addListener(RegisterGuiLayersEvent.class,
				event -> LAYERS.forEach(layer -> event.registerAboveAll(layer.name(), layer.renderer()::draw)));
		modBus.addListener(RegisterKeyMappingsEvent.class, event -> KEY_MAPPINGS.forEach(event::register));
		modBus.addListener(RegisterClientPayloadHandlersEvent.class, NeoForgeClientPlatform::registerPacketHandlers);
	}

	/**
	 * Registers a client handler for every packet in {@link NeoForgePlatform#CLIENT_PACKETS}; each
	 * handler forwards to {@link NeoForgePlatform#dispatchOnClient}.
	 */
	private static void registerPacketHandlers(RegisterClientPayloadHandlersEvent event) {
		for (ArazPacketType<?> type : NeoForgePlatform.CLIENT_PACKETS) {
			// The wildcard element type is passed through the generic registerHandler so it is
			// captured as T, letting the payload type and the handler agree without a cast.
			registerHandler(event, type);
		}
	}

	private static <T extends ArazPacket> void registerHandler(RegisterClientPayloadHandlersEvent event,
	                                                           ArazPacketType<T> type) {
		// The handling context is ignored and the packet goes straight to the channel lookup; a
		// packet with no stored receiver is dropped there.
		event.register(type.type(), (packet, context) -> NeoForgePlatform.dispatchOnClient(packet));
	}

	@Override
	public <T extends Entity> void entityRenderer(Supplier<? extends EntityType<? extends T>> type,
	                                              EntityRendererProvider<T> factory) {
		RENDERERS.add(new RendererEntry<>(type, factory));
	}

	@Override
	public void hudLayer(Identifier name, HudRenderer renderer) {
		LAYERS.add(new HudLayer(name, renderer));
	}

	@Override
	public void onClientTickEnd(Runnable listener) {
		NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> listener.run());
	}

	@Override
	public void onClientTickStart(Runnable listener) {
		NeoForge.EVENT_BUS.addListener(ClientTickEvent.Pre.class, event -> listener.run());
	}

	@Override
	public void onWorldLeave(Runnable listener) {
		// Minecraft.execute hands the listener to the client's main-thread executor instead of
		// running it inline in the logout event.
		NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class,
				event -> Minecraft.getInstance().execute(listener));
	}

	/** {@inheritDoc} The handler is stored by channel id and invoked from the client payload handler. */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends ArazPacket> void receivePacket(ArazPacketType<T> type, Consumer<T> handler) {
		// put replaces any receiver already stored for this channel, so only the last registration
		// per channel, from either receive method, takes effect.
		NeoForgePlatform.CLIENT_RECEIVERS.put(type.channel(),
				packet -> handler.accept((T) packet));
	}

	/** {@inheritDoc} Read the supplier on every arrival so a handler appearing later takes effect. */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends ArazPacket> void receivePacketWithHook(ArazPacketType<T> type, Supplier<Consumer<T>> hook) {
		NeoForgePlatform.CLIENT_RECEIVERS.put(type.channel(), packet -> {
			Consumer<T> receiver = hook.get();
			// When the supplier yields null, the packet is discarded without error.
			if (receiver != null) {
				receiver.accept((T) packet);
			}
		});
	}

	@Override
	public void sendToServer(ArazPacket packet) {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		// With no connection, or when the server never announced this payload type, the packet is
		// silently dropped; serverHasChannel lets callers check this beforehand.
		if (connection == null || !connection.hasChannel(packet.type())) return;
		ClientPacketDistributor.sendToServer(packet);
	}

	@Override
	public boolean serverHasChannel(ArazPacketType<?> type) {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		return connection != null && connection.hasChannel(type.type());
	}

	@Override
	public void registerKey(KeyMapping key) {
		KEY_MAPPINGS.add(key);
	}

	/** Exposes the settings screen through NeoForge's config-screen extension point. */
	@Override
	public void settingsScreen(Function<Screen, Screen> factory) {
		// The parent passed in is the screen the settings screen was opened from, so the factory
		// can return to it.
		container.registerExtensionPoint(IConfigScreenFactory.class,
				(mod, parent) -> factory.apply(parent));
	}

	private record RendererEntry<T extends Entity>(Supplier<? extends EntityType<? extends T>> type,
	                                               EntityRendererProvider<T> factory) {
		void register(EntityRenderersEvent.RegisterRenderers event) {
			// The entity type supplier is resolved only here, when the renderer event fires, not
			// when entityRenderer queued the entry.
			event.registerEntityRenderer(type.get(), factory);
		}
	}

	private record HudLayer(Identifier name, HudRenderer renderer) {}
}
