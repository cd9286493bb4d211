// Stand-in for Fabric Loader's game provider (no registry serves Fabric): loads the mods' entrypoints and turns the stand-in server/client hooks into Fabric API events.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import de.maxhenkel.voicechat.VoicechatHost;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.ClientHooks;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerHooks;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

public final class FabricHost {
    private static boolean serverLoaded;
    private static boolean clientLoaded;
    private static Minecraft started;

    private FabricHost() {}

    /**
     * Unlike Fabric Loader, which runs entrypoints once at launch, main entrypoints run on the
     * first load call and client ones on the first client load, while loader setup reruns on every
     * call.
     */
    public static synchronized void load(boolean client) {
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.setup(client, Path.of(System.getProperty("araz.gameDir", ".")));
        if (!serverLoaded) {
            serverLoaded = true;
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            MinecraftServer.HOOKS.add(new ServerSide());
        }
        if (client && !clientLoaded) {
            clientLoaded = true;
            loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
            Minecraft.HOOKS.add(new ClientSide());
        }
    }

    /**
     * CLIENT_STARTED fires on the first call that sees a new Minecraft instance, and each client
     * hook makes that call, rather than once at startup as in Fabric API.
     */
    public static synchronized Minecraft client() {
        if (!clientLoaded) return null;
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc != started) {
            started = mc;
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
        }
        return mc;
    }

    /**
     * The output starts empty, so the list holds only what listeners add, whereas Fabric API's
     * listeners also see the tab's vanilla entries.
     */
    public static List<ItemLike> tabContents(ResourceKey<CreativeModeTab> tab) {
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput();
        CreativeModeTabEvents.modifyOutputEvent(tab).invoker().modifyOutput(output);
        return List.copyOf(output.items);
    }

    public static Screen openConfigScreen(String modId) {
        Minecraft mc = Minecraft.getInstance();
        for (ModMenuApi api : FabricLoaderImpl.INSTANCE.getEntrypoints("modmenu", modId, ModMenuApi.class)) {
            ConfigScreenFactory<?> factory = api.getModConfigScreenFactory();
            Screen screen = factory == null ? null : factory.create(mc.gui.screen());
            if (screen != null) {
                mc.gui.setScreen(screen);
                return screen;
            }
        }
        throw new IllegalStateException(modId + " offers no config screen through a modmenu entrypoint");
    }

    private static final class ServerSide implements ServerHooks {
        private HolderLookup.Provider registries;

        @Override
        public void registerCommands(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx, Commands.CommandSelection sel) {
            registries = ctx;
            CommandRegistrationCallback.EVENT.invoker().register(d, ctx, sel);
        }

        @Override
        public void lootTableLoaded(ResourceKey<LootTable> key, LootTable table) {
            // Every table is reported as VANILLA, and registries stays null until registerCommands
            // has run; Fabric API tells vanilla, mod and data-pack tables apart.
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, new TableBuilder(table), LootTableSource.VANILLA, registries);
        }

        @Override
        public void serverStarted(MinecraftServer server) {
            VoicechatHost.load(FabricLoaderImpl.INSTANCE.getEntrypoints("voicechat", VoicechatPlugin.class), server);
        }

        @Override
        public void serverTickEnd(MinecraftServer server) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }

        @Override
        public void levelTickEnd(ServerLevel level) {
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }

        @Override
        public void serverStopped(MinecraftServer server) {
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
            VoicechatHost.stop();
        }

        @Override
        public void playerJoined(ServerPlayer player) {
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), player.level().getServer());
        }

        @Override
        public void playerLeft(ServerPlayer player) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.level().getServer());
        }

        @Override
        public void blockBroken(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, be);
        }

        @Override
        public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
            return UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        }

        @Override
        public Player.BedSleepingProblem allowSleep(Player player, BlockPos pos) {
            return EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(player, pos);
        }

        @Override
        public void sleepStarted(LivingEntity entity, BlockPos pos) {
            EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(entity, pos);
        }
    }

    private static final class ClientSide implements ClientHooks {
        @Override
        public void clientTickStart(Minecraft mc) {
            client();
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc);
        }

        @Override
        public void clientTickEnd(Minecraft mc) {
            client();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }

        @Override
        public void renderHud(GuiGraphicsExtractor g, DeltaTracker delta) {
            client();
            HudElementRegistry.renderAll(g, delta);
        }

        @Override
        public void disconnected(Minecraft mc) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        }
    }

    /**
     * Only withPool reaches the loaded table; other builder calls change this builder alone, which
     * is never built, whereas Fabric API builds the modified builder into the table.
     */
    private static final class TableBuilder extends LootTable.Builder {
        private final LootTable table;

        TableBuilder(LootTable table) {
            this.table = table;
        }

        @Override
        public LootTable.Builder withPool(LootPool.Builder pool) {
            table.addPool(pool.build());
            return this;
        }
    }
}
