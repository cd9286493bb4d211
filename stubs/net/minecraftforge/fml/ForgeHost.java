// Stand-in for Forge's mod loader (FML) start: reads META-INF/mods.toml, constructs the @Mod class, fires registration, and posts Forge events from the stand-in server and client.
package net.minecraftforge.fml;

import com.mojang.brigadier.CommandDispatcher;
import de.maxhenkel.voicechat.VoicechatHost;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.common.MinecraftForge;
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
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ForgeHost {
    public static final ForgeLayeredDraw HUD = new ForgeLayeredDraw();
    public static final RegisterKeyMappingsEvent KEYS = new RegisterKeyMappingsEvent();
    private static final List<VoicechatPlugin> VOICE_PLUGINS = new ArrayList<>();
    private static boolean loaded;

    private ForgeHost() {}

    public static synchronized void load(boolean client) {
        if (loaded) return;
        loaded = true;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // The game dir comes from the araz.gameDir system property, defaulting to the working
        // directory, not from the launcher as in Forge.
        FMLPaths.gameDir = Path.of(System.getProperty("araz.gameDir", ".")).toAbsolutePath();
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> modIds = modIds();
        ModList.LOADED.addAll(modIds);
        List<Class<?>> modClasses = ModScan.annotated(ForgeHost.class.getClassLoader(), "Lnet/minecraftforge/fml/common/Mod;");
        for (String modId : modIds) {
            Class<?> modClass = modClasses.stream()
                    .filter(c -> c.getAnnotation(Mod.class) != null && c.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class under com/obbevio"));
            BusGroup modBus = BusGroup.create(modId);
            MinecraftForge.loadingModId = modId;
            // Each mod is constructed and then sent every RegisterEvent before the next mod is
            // constructed; Forge constructs all mods before firing any registration.
            construct(modClass, new FMLJavaModLoadingContext(modBus));
            MinecraftForge.loadingModId = null;
            fireRegistration(modBus);
        }
        EntityAttributeCreationEvent.BUS.post(new EntityAttributeCreationEvent());
        for (Class<?> c : ModScan.annotated(ForgeHost.class.getClassLoader(), "Lde/maxhenkel/voicechat/api/ForgeVoicechatPlugin;")) {
            if (c.isAnnotationPresent(ForgeVoicechatPlugin.class)) VOICE_PLUGINS.add(newPlugin(c));
        }
        MinecraftServer.HOOKS.add(new ForgeServerHooks());
        if (client) {
            EntityRenderersEvent.RegisterRenderers.BUS.post(new EntityRenderersEvent.RegisterRenderers());
            RegisterKeyMappingsEvent.BUS.post(KEYS);
            AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(HUD));
            Minecraft.HOOKS.add(new ForgeClientHooks());
        }
    }

    public static List<ItemLike> tabContents(ResourceKey<CreativeModeTab> tab) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
        BuildCreativeModeTabContentsEvent.BUS.post(event);
        return List.copyOf(event.getEntries());
    }

    public static Screen openConfigScreen(String modId) {
        Function<Screen, Screen> factory = MinecraftForge.CONFIG_SCREENS.get(modId);
        if (factory == null) throw new IllegalStateException(modId + " registered no config screen");
        Minecraft mc = Minecraft.getInstance();
        Screen screen = factory.apply(mc.gui.screen());
        mc.gui.setScreen(screen);
        return screen;
    }

    private static void construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        } catch (InvocationTargetException e) {
            // A failing mod throws here and stops loading at once; Forge gathers loading errors
            // and reports them together.
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modClass.getName() + " has no public (FMLJavaModLoadingContext) constructor", e);
        }
    }

    private static VoicechatPlugin newPlugin(Class<?> pluginClass) {
        try {
            return (VoicechatPlugin) pluginClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Voice chat plugin " + pluginClass.getName() + " cannot be created", e);
        }
    }

    private static void fireRegistration(BusGroup modBus) {
        List<Identifier> order = new ArrayList<>(BuiltInRegistries.REGISTRY.keySet());
        Identifier item = Registries.ITEM.identifier();
        if (order.remove(item)) order.add(item);
        for (Identifier id : order) {
            RegisterEvent.getBus(modBus).post(new RegisterEvent(id, BuiltInRegistries.REGISTRY.getValue(id)));
        }
    }

    private static List<String> modIds() {
        List<String> ids = new ArrayList<>();
        // Mod ids come from a regex that takes a quoted modId line inside a [[mods]] block; Forge
        // parses the whole TOML file.
        Pattern modId = Pattern.compile("^\\[\\[mods]]\\s*$(?:\\n(?!\\[).*)*?\\n\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
        try {
            List<URL> tomls = new ArrayList<>(Collections.list(ForgeHost.class.getClassLoader().getResources("META-INF/mods.toml")));
            Path mods = FMLPaths.gameDir.resolve("mods");
            if (Files.isDirectory(mods)) try (Stream<Path> dirs = Files.list(mods)) {
                // Only unpacked folders under mods that hold their own META-INF/mods.toml are
                // read, sorted by name, and jar files there are skipped, whereas Forge loads mod
                // jars from that folder.
                for (Path toml : dirs.sorted().map(d -> d.resolve("META-INF/mods.toml")).filter(Files::isRegularFile).toList()) tomls.add(toml.toUri().toURL());
            }
            for (URL url : tomls) {
                try (InputStream in = url.openStream()) {
                    Matcher m = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", ""));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Reading META-INF/mods.toml failed", e);
        }
        if (ids.isEmpty()) throw new IllegalStateException("No META-INF/mods.toml with a modId on the classpath");
        return ids;
    }

    private static final class ForgeServerHooks implements ServerHooks {
        @Override
        public void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx, Commands.CommandSelection sel) {
            RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(d, sel, ctx));
        }

        @Override
        public void lootTableLoaded(ResourceKey<LootTable> key, LootTable table) {
            LootTableLoadEvent.BUS.post(new LootTableLoadEvent(key.identifier(), table));
        }

        @Override
        public void serverStarted(MinecraftServer server) {
            VoicechatHost.load(VOICE_PLUGINS, server);
        }

        @Override
        public void serverTickStart(MinecraftServer server) {
            TickEvent.ServerTickEvent.Pre.BUS.post(new TickEvent.ServerTickEvent.Pre(server));
        }

        @Override
        public void serverTickEnd(MinecraftServer server) {
            TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(server));
        }

        @Override
        public void levelTickEnd(ServerLevel level) {
            // Only the Post phase is posted here, though Forge fires level ticks in both Pre and
            // Post phases.
            TickEvent.LevelTickEvent.Post.BUS.post(new TickEvent.LevelTickEvent.Post(level));
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            ServerStoppedEvent.BUS.post(new ServerStoppedEvent(server));
            VoicechatHost.stop();
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            // Every channel built in this process is marked present on the connection at once;
            // Forge learns the client's channels by negotiating with it during login.
            player.connection.getConnection().remoteChannels.addAll(NetworkRegistry.channels());
            PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }

        @Override
        public void playerLeft(ServerPlayer player) {
            PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }

        @Override
        public void playerTick(ServerPlayer player) {
            // As with levels, only Post is fired; Forge fires player ticks in both phases.
            TickEvent.PlayerTickEvent.Post.BUS.post(new TickEvent.PlayerTickEvent.Post(player));
        }

        @Override
        public void blockBroken(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be) {
            // The result of post is dropped, so cancelling the BreakEvent does not stop the block
            // breaking as it does in Forge.
            BlockEvent.BreakEvent.BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        }

        @Override
        public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, level, hand, hit);
            return PlayerInteractEvent.RightClickBlock.BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
        }

        @Override
        public Player.BedSleepingProblem allowSleep(Player player, BlockPos pos) {
            PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(player, pos);
            PlayerSleepInBedEvent.BUS.post(event);
            return event.getResultStatus();
        }
    }

    private static final class ForgeClientHooks implements ClientHooks {
        @Override
        public void clientTickStart(Minecraft mc) {
            TickEvent.ClientTickEvent.Pre.BUS.post(new TickEvent.ClientTickEvent.Pre());
        }

        @Override
        public void clientTickEnd(Minecraft mc) {
            TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
        }

        @Override
        public void renderHud(GuiGraphicsExtractor g, DeltaTracker delta) {
            HUD.render(g, delta);
        }

        @Override
        public void disconnected(Minecraft mc) {
            ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
    }
}
