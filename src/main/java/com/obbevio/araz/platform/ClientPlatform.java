package com.obbevio.araz.platform;

import com.obbevio.araz.platform.fabric.FabricClientPlatform;
import com.obbevio.araz.platform.forge.ForgeClientPlatform;
import com.obbevio.araz.platform.neoforge.NeoForgeClientPlatform;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Client-only registration services, backed by the active loader. */
public interface ClientPlatform {

    /**
     * Shared client services instance, backed by the loader that started the mod (chosen as for
     * {@link Platform#I}).
     */
    ClientPlatform I = switch (Platform.loader()) {
        case "neoforge" -> new NeoForgeClientPlatform();
        case "forge" -> new ForgeClientPlatform();
        default -> new FabricClientPlatform();
    };

    <T extends Entity> void entityRenderer(Supplier<? extends EntityType<? extends T>> type, EntityRendererProvider<T> factory);

    /** Draws {@code renderer} as a HUD layer identified by {@code name}. */
    void hudLayer(Identifier name, HudRenderer renderer);

    /**
     * Runs the listener at the end of each client tick.
     */
    void onClientTickEnd(Runnable listener);

    /** Runs the listener at the start of each client tick, before the game handles key presses. */
    void onClientTickStart(Runnable listener);

    /** Fires when the client logs out of its world. */
    void onWorldLeave(Runnable listener);

    /** Handles a clientbound {@code type} packet arriving from the server. */
    <T extends ArazPacket> void receivePacket(ArazPacketType<T> type, Consumer<T> handler);

    /** Like {@link #receivePacket} but obtaining the handler from {@code hook} only when a packet arrives. */
    <T extends ArazPacket> void receivePacketWithHook(ArazPacketType<T> type, Supplier<Consumer<T>> hook);

    /** Sends {@code packet} to the server, over whichever transport the loader uses. */
    void sendToServer(ArazPacket packet);

    /** True once the connected server can answer {@code type} (it has the channel). */
    boolean serverHasChannel(ArazPacketType<?> type);

    /** Registers a keybinding with the loader. */
    void registerKey(KeyMapping key);

    /** Installs a settings screen via the loader's native config UI. {@code factory} receives the parent screen. */
    void settingsScreen(Function<Screen, Screen> factory);

    /**
     * HUD draw callback. The Forge side hands it to the loader as a method reference to draw.
     */
    @FunctionalInterface
    interface HudRenderer {
        void draw(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
