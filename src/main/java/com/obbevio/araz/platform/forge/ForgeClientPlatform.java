/*
 * Implements the client services on Forge. Renderer, HUD-layer and key registrations are only
 * queued in static lists. The listeners subscribed by bootstrap replay those lists when Forge
 * fires each registration event, so entries must be added before that event fires. Tick and logout
 * hooks attach straight to Forge's event buses. Packet handlers go into ForgePlatform's shared
 * CLIENT_RECEIVERS map, keyed by channel id. Sending and channel checks look the channel up
 * through ForgePlatform and test whether the server side has it.
 */
package com.obbevio.araz.platform.forge;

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
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.Channel;

public final class ForgeClientPlatform implements ClientPlatform {

    /** Subscribes the client registration events for renderers, HUD layers and key mappings. */
    static void bootstrap() {
        // Each listener walks its list only when the event fires, so it sees whatever was queued
        // up to that moment.
        EntityRenderersEvent.RegisterRenderers.BUS
                .addListener(event -> RENDERERS.forEach(entry -> entry.register(event)));
        AddGuiOverlayLayersEvent.BUS
                .addListener(event -> LAYERS.forEach(layer -> event.getLayeredDraw().add(layer.name(), layer.renderer()::draw)));
        RegisterKeyMappingsEvent.BUS
                .addListener(event -> KEY_MAPPINGS.forEach(event::register));
    }

    /**
     * Binding the supplier and factory under one T keeps their generic bounds matched, so
     * registerEntityRenderer type-checks without a cast.
     */
    private record RendererEntry<T extends Entity>(
            Supplier<? extends EntityType<? extends T>> type,
            EntityRendererProvider<T> factory) {

        void register(EntityRenderersEvent.RegisterRenderers event) {
            // The supplier is resolved only here, at event time, so the entity type need not exist
            // when entityRenderer is called.
            event.registerEntityRenderer(this.type.get(), this.factory);
        }
    }

    private record HudLayer(Identifier name, HudRenderer renderer) {
    }

    /**
     * These lists are static, so every instance shares them; the interface methods append to them
     * and the bootstrap listeners read them.
     */
    private static final List<RendererEntry<?>> RENDERERS = new ArrayList<>();
    private static final List<HudLayer> LAYERS = new ArrayList<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    @Override
    public <T extends Entity> void entityRenderer(Supplier<? extends EntityType<? extends T>> type, EntityRendererProvider<T> factory) {
        RENDERERS.add(new RendererEntry<>(type, factory));
    }

    @Override
    public void hudLayer(Identifier name, HudRenderer renderer) {
        LAYERS.add(new HudLayer(name, renderer));
    }

    @Override
    public void onClientTickEnd(Runnable listener) {
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> listener.run());
    }

    @Override
    public void onClientTickStart(Runnable listener) {
        TickEvent.ClientTickEvent.Pre.BUS.addListener(event -> listener.run());
    }

    @Override
    public void onWorldLeave(Runnable listener) {
        // The listener is queued on the client thread through execute rather than run directly
        // inside the logout event.
        ClientPlayerNetworkEvent.LoggingOut.BUS
                .addListener(event -> Minecraft.getInstance().execute(listener));
    }

    @Override
    public <T extends ArazPacket> void receivePacket(
            ArazPacketType<T> type, Consumer<T> handler) {
        // A put replaces any earlier handler for the same channel. The unchecked cast relies on
        // each channel carrying only packets of that type.
        ForgePlatform.CLIENT_RECEIVERS.put(type.channel(), packet -> handler.accept((T) packet));
    }

    @Override
    public <T extends ArazPacket> void receivePacketWithHook(
            ArazPacketType<T> type, Supplier<Consumer<T>> hook) {
        // The hook is asked for a handler on every arriving packet; when it returns null, the
        // packet is ignored.
        ForgePlatform.CLIENT_RECEIVERS.put(type.channel(), packet -> {
            Consumer<T> handler = hook.get();
            if (handler != null) handler.accept((T) packet);
        });
    }

    @Override
    public void sendToServer(ArazPacket packet) {
        ClientPacketListener connection =
                Minecraft.getInstance().getConnection();
        // With no connection, for example on the title screen, the packet is dropped without an
        // error.
        if (connection == null) return;
        Channel<CustomPacketPayload> channel =
                ForgePlatform.channel(ForgePlatform.channelIdOf(packet));
        // When the channel is unregistered or the server lacks it, sending is skipped rather than
        // attempted.
        if (channel == null || !channel.isRemotePresent(connection.getConnection())) return;
        channel.send(packet, connection.getConnection());
    }

    @Override
    public boolean serverHasChannel(ArazPacketType<?> type) {
        ClientPacketListener connection =
                Minecraft.getInstance().getConnection();
        if (connection == null) return false;
        Channel<?> channel = ForgePlatform.channel(type.channel());
        return channel != null && channel.isRemotePresent(connection.getConnection());
    }

    @Override
    public void registerKey(KeyMapping key) {
        KEY_MAPPINGS.add(key);
    }

    @Override
    public void settingsScreen(Function<Screen, Screen> factory) {
        MinecraftForge.registerConfigScreen(factory);
    }
}
