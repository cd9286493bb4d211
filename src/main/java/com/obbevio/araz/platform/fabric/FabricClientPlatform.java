package com.obbevio.araz.platform.fabric;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;
import com.obbevio.araz.platform.ClientPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * The Fabric {@link ClientPlatform}. Wraps the Fabric client API (entity renderers,
 * HUD layers, client lifecycle, key mappings, sending and receiving packets) behind the
 * interface.
 *
 * <p>Most calls register with Fabric immediately. {@link #receivePacketWithHook} instead
 * queues its registration in {@link #HOOK_BINDERS}, which is flushed once the client has
 * started.
 */
public final class FabricClientPlatform implements ClientPlatform {

    /**
     * Settings-screen factory set through {@link #settingsScreen(Function)}; read by
     * {@link ArazModMenu}. {@code null} until one is registered.
     */
    static volatile Function<Screen, Screen> settingsScreen;

    /**
     * Deferred client-side {@link ClientPlayNetworking} receiver registrations,
     * flushed when the client has started.
     */
    private static final List<Runnable> HOOK_BINDERS = new ArrayList<>();

    static {
        // Run the deferred hook receiver registrations once the client has started.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Each queued binder runs once at client start. Clearing the list afterwards drops the
            // closures so they are not kept or run again.
            HOOK_BINDERS.forEach(Runnable::run);
            HOOK_BINDERS.clear();
        });
    }

    @Override
    public <T extends Entity> void entityRenderer(
            Supplier<? extends EntityType<? extends T>> type,
            EntityRendererProvider<T> factory) {
        // The supplier is resolved now, so the entity type must already be registered when this is
        // called.
        EntityRendererRegistry.register(type.get(), factory);
    }

    @Override
    public void hudLayer(Identifier name, ClientPlatform.HudRenderer renderer) {
        // addLast places the layer after every HUD element registered before it, so it is drawn on
        // top of them.
        HudElementRegistry.addLast(name, renderer::draw);
    }

    @Override
    public void onClientTickEnd(Runnable listener) {
        // The listener runs at the end of every client tick. The client instance Fabric passes is
        // not forwarded.
        ClientTickEvents.END_CLIENT_TICK.register(client -> listener.run());
    }

    @Override
    public void onClientTickStart(Runnable listener) {
        ClientTickEvents.START_CLIENT_TICK.register(client -> listener.run());
    }

    @Override
    public void onWorldLeave(Runnable listener) {
        // Run the listener on the client thread.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(listener));
    }

    @Override
    public <T extends ArazPacket> void receivePacket(ArazPacketType<T> type, Consumer<T> handler) {
        // Only the payload reaches the handler. The receive context Fabric supplies is dropped.
        ClientPlayNetworking.registerGlobalReceiver(type.type(), (payload, context) -> handler.accept(payload));
    }

    @Override
    public <T extends ArazPacket> void receivePacketWithHook(ArazPacketType<T> type,
                                                             Supplier<Consumer<T>> hookHandler) {
        // The registration is deferred until the client has started.
        HOOK_BINDERS.add(() -> {
            // Only register when a hook is present at flush time.
            if (hookHandler.get() == null) return;
            // Don't replace a receiver already bound on this channel. The lambda re-reads the
            // hook on every delivered packet.
            if (!ClientPlayNetworking.getGlobalReceivers().contains(type.channel())) {
                // A hook that is null when a packet arrives makes that packet be ignored without
                // error.
                receivePacket(type, packet -> {
                    Consumer<T> handler = hookHandler.get();
                    if (handler != null) handler.accept(packet);
                });
            }
        });
    }

    @Override
    public void sendToServer(ArazPacket payload) {
        // No channel check happens here. Callers can use serverHasChannel first where that
        // matters.
        ClientPlayNetworking.send(payload);
    }

    @Override
    public boolean serverHasChannel(ArazPacketType<?> type) {
        // True only once the server has announced that it accepts this payload type.
        return ClientPlayNetworking.canSend(type.type());
    }

    @Override
    public void registerKey(KeyMapping key) {
        KeyMappingHelper.registerKeyMapping(key);
    }

    @Override
    public void settingsScreen(Function<Screen, Screen> factory) {
        // This is a volatile write, so ArazModMenu sees the new factory on its next call. Passing
        // null removes the config button again.
        settingsScreen = factory;
    }
}
