// Stand-in for NeoForge's mod loader (FML) start: reads META-INF/neoforge.mods.toml, constructs the @Mod class with (IEventBus, ModContainer, Dist), fires the mod-bus registration events, and posts NeoForge events from the stand-in server and client.
package net.neoforged.fml;

import com.mojang.brigadier.CommandDispatcher;
import de.maxhenkel.voicechat.VoicechatHost;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.ClientHooks;
import net.minecraft.client.DeltaTracker;
import araz.host.ModScan;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerHooks;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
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
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class NeoForgeHost {
    public static final Map<Identifier, GuiLayer> HUD = new LinkedHashMap<>();
    public static final RegisterKeyMappingsEvent KEYS = new RegisterKeyMappingsEvent();
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final List<VoicechatPlugin> VOICE_PLUGINS = new ArrayList<>();
    private static boolean loaded;

    private NeoForgeHost() {}

    public static synchronized void load(boolean client) {
        if (loaded) return;
        loaded = true;
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLEnvironment.dist = dist;
        ModList.instance = new ModList();
        // The game dir comes from the araz.gameDir system property, defaulting to the working
        // directory, not from the launcher as in NeoForge.
        FMLPaths.gameDir = Path.of(System.getProperty("araz.gameDir", ".")).toAbsolutePath();
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Class<?>> modClasses = ModScan.annotated(NeoForgeHost.class.getClassLoader(), "Lnet/neoforged/fml/common/Mod;");
        for (String modId : modIds()) {
            Class<?> modClass = modClasses.stream()
                    .filter(c -> c.getAnnotation(Mod.class) != null && c.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class under com/obbevio"));
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer();
            ModList.get().mods.put(modId, container);
            MOD_BUSES.add(modBus);
            construct(modClass, modBus, container, dist);
        }
        List<Identifier> order = new ArrayList<>(BuiltInRegistries.REGISTRY.keySet());
        Identifier item = Registries.ITEM.identifier();
        if (order.remove(item)) order.add(item);
        for (Identifier id : order) postToMods(new RegisterEvent(id, BuiltInRegistries.REGISTRY.getValue(id)));
        postToMods(new RegisterPayloadHandlersEvent());
        postToMods(new EntityAttributeCreationEvent());
        for (Class<?> c : ModScan.annotated(NeoForgeHost.class.getClassLoader(), "Lde/maxhenkel/voicechat/api/ForgeVoicechatPlugin;")) {
            if (c.isAnnotationPresent(ForgeVoicechatPlugin.class)) VOICE_PLUGINS.add(newPlugin(c));
        }
        MinecraftServer.HOOKS.add(new NeoForgeServerHooks());
        if (client) {
            postToMods(new RegisterClientPayloadHandlersEvent());
            postToMods(new EntityRenderersEvent.RegisterRenderers());
            postToMods(KEYS);
            postToMods(new RegisterGuiLayersEvent(HUD));
            Minecraft.HOOKS.add(new NeoForgeClientHooks());
        }
    }

    public static List<ItemLike> tabContents(ResourceKey<CreativeModeTab> tab) {
        return List.copyOf(postToMods(new BuildCreativeModeTabContentsEvent(tab)).getEntries());
    }

    private static VoicechatPlugin newPlugin(Class<?> pluginClass) {
        try {
            return (VoicechatPlugin) pluginClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Voice chat plugin " + pluginClass.getName() + " cannot be created", e);
        }
    }

    public static Screen openConfigScreen(String modId) {
        ModContainer container = ModList.get().mods.get(modId);
        IConfigScreenFactory factory = container == null ? null : container.getCustomExtension(IConfigScreenFactory.class).orElse(null);
        if (factory == null) throw new IllegalStateException(modId + " registered no IConfigScreenFactory");
        Minecraft mc = Minecraft.getInstance();
        Screen screen = factory.createScreen(container, mc.gui.screen());
        mc.gui.setScreen(screen);
        return screen;
    }

    private static <E extends Event> E postToMods(E event) {
        MOD_BUSES.forEach(bus -> bus.post(event));
        return event;
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container, Dist dist) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) throw new IllegalStateException(modClass.getName() + " needs exactly one public constructor");
        Class<?>[] types = constructors[0].getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = dist;
            else throw new IllegalStateException(modClass.getName() + ": unsupported constructor parameter " + types[i].getName());
        }
        // A failing mod throws here and stops loading at once; NeoForge collects loading errors
        // and reports them together.
        try {
            constructors[0].newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e);
        }
    }

    private static List<String> modIds() {
        List<String> ids = new ArrayList<>();
        // Mod ids come from a regex that takes a quoted modId line inside a [[mods]] block;
        // NeoForge parses the whole TOML file.
        Pattern modId = Pattern.compile("^\\[\\[mods]]\\s*$(?:\\n(?!\\[).*)*?\\n\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
        try {
            // Only classpath resources are read; NeoForge also loads mod jars from the game's mods
            // folder.
            for (URL url : Collections.list(NeoForgeHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Matcher m = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", ""));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Reading META-INF/neoforge.mods.toml failed", e);
        }
        if (ids.isEmpty()) throw new IllegalStateException("No META-INF/neoforge.mods.toml with a modId on the classpath");
        return ids;
    }

    private static final class NeoForgeServerHooks implements ServerHooks {
        @Override
        public void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx, Commands.CommandSelection sel) {
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(d, sel, ctx));
        }

        @Override
        public void lootTableLoaded(ResourceKey<LootTable> key, LootTable table) {
            NeoForge.EVENT_BUS.post(new LootTableLoadEvent(key.identifier(), table));
        }

        @Override
        public void serverStarted(MinecraftServer server) {
            VoicechatHost.load(VOICE_PLUGINS, server);
        }

        @Override
        public void serverTickStart(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        }

        @Override
        public void serverTickEnd(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }

        @Override
        public void levelTickEnd(ServerLevel level) {
            // Only the Post phase is posted here, though NeoForge fires level ticks in both Pre
            // and Post phases.
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            VoicechatHost.stop();
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            // Every channel built in this process is marked present on the connection at once;
            // NeoForge learns the client's channels by negotiating with it.
            player.connection.getConnection().remoteChannels.addAll(NetworkRegistry.channels());
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }

        @Override
        public void playerLeft(ServerPlayer player) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }

        @Override
        public void playerTick(ServerPlayer player) {
            // As with levels, only Post is fired; NeoForge fires player ticks in both phases.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }

        @Override
        public void blockBroken(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be) {
            NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player));
        }

        @Override
        public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
            PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, level, hand, hit));
            return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
        }

        @Override
        public Player.BedSleepingProblem allowSleep(Player player, BlockPos pos) {
            // null is passed as the vanilla sleep problem, so listeners see none; NeoForge passes
            // the problem vanilla found.
            return player instanceof ServerPlayer sp ? NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(sp, pos, null)).getProblem() : null;
        }
    }

    private static final class NeoForgeClientHooks implements ClientHooks {
        @Override
        public void clientTickStart(Minecraft mc) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        }

        @Override
        public void clientTickEnd(Minecraft mc) {
            // Every client tick marks all channels built in this process as known to the client
            // connection; NeoForge learns them by negotiating with the server.
            if (mc.getConnection() != null) mc.getConnection().channels.addAll(NetworkRegistry.channels());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }

        @Override
        public void renderHud(GuiGraphicsExtractor g, DeltaTracker delta) {
            HUD.values().forEach(layer -> layer.render(g, delta));
        }

        @Override
        public void disconnected(Minecraft mc) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
    }
}
