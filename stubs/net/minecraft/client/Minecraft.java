// Stand-in for Minecraft's client (no registry serves Minecraft): one client beside the integrated server, viewing its world; the host starts, ticks, renders (HUD and screen into an image over a flat world colour; the world itself is not drawn) and disconnects it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class Minecraft {
    public static final List<ClientHooks> HOOKS = new ArrayList<>();
    private static final int WORLD_COLOR = 0x7A8C9E;
    private static Minecraft instance;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final List<EntityRenderState> renderedEntities = new ArrayList<>();
    public ServerPlayer player;
    public ClientLevel level;
    public GuiGraphicsExtractor frame;
    public int attacks;
    private final MinecraftServer server;
    /**
     * The window is fixed at 854 by 480 with GUI scale 2, while Minecraft's window can be resized
     * and its GUI scale follows the options.
     */
    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final LanguageManager languageManager = new LanguageManager();
    private ClientPacketListener connection;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

    private Minecraft(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.level = new ClientLevel(player.level());
        this.connection = new ClientPacketListener(player.connection == null ? null : player.connection.getConnection());
    }

    public static Minecraft start(MinecraftServer server, ServerPlayer player) {
        System.setProperty("java.awt.headless", "true");
        instance = new Minecraft(server, player);
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Runs the task at once on the caller's thread, while Minecraft runs a task handed over from
     * another thread later, on its client thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public void tick() {
        for (ClientHooks h : List.copyOf(HOOKS)) h.clientTickStart(this);
        if (player != null && level != null && player.level() != level.getServerLevel()) {
            level = new ClientLevel(player.level());
        }
        if (gui.screen() == null) {
            while (options.keyAttack.consumeClick()) attacks++;
        }
        soundManager.tick();
        for (ClientHooks h : List.copyOf(HOOKS)) h.clientTickEnd(this);
    }

    public void renderFrame() {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D world = image.createGraphics();
        world.setColor(new Color(WORLD_COLOR));
        world.fillRect(0, 0, image.getWidth(), image.getHeight());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(image, window.getGuiScale());
        renderedEntities.clear();
        if (level != null) {
            for (Entity e : level.entitiesForRendering()) extract(e);
        }
        // HUD hooks always get a partial tick of 1.0 through DeltaTracker.ONE, while Minecraft
        // hands over the live frame timing.
        for (ClientHooks h : List.copyOf(HOOKS)) h.renderHud(g, DeltaTracker.ONE);
        // Screens get a mouse position of -1, -1 here, so nothing is ever under the cursor, unlike
        // Minecraft, which passes the real cursor position.
        if (gui.screen() != null) gui.screen().extractRenderState(g, -1, -1, 1.0F);
        frame = g;
    }

    @SuppressWarnings("unchecked")
    private <E extends Entity> void extract(E entity) {
        if (renderers == null) renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        EntityRenderer<E, EntityRenderState> r = (EntityRenderer<E, EntityRenderState>) renderers.get(entity.getType());
        if (r == null) return;
        EntityRenderState state = r.createRenderState();
        r.extractRenderState(entity, state, 1.0F);
        renderedEntities.add(state);
    }

    public void saveFrame(Path png) throws IOException {
        if (frame == null) renderFrame();
        ImageIO.write(frame.image, "png", png.toFile());
    }

    public void disconnect() {
        for (ClientHooks h : List.copyOf(HOOKS)) h.disconnected(this);
        gui.setScreen(null);
        soundManager.playing.clear();
        player = null;
        level = null;
        connection = null;
    }
}
