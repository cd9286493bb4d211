package com.obbevio.araz.platform;

import com.mojang.brigadier.CommandDispatcher;
import com.obbevio.araz.platform.fabric.FabricPlatform;
import com.obbevio.araz.platform.forge.ForgePlatform;
import com.obbevio.araz.platform.neoforge.NeoForgePlatform;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Loader-neutral common and server services, reached through I.
 */
public interface Platform {

    /**
     * Shared instance: the implementation of the loader that started the mod (NeoForge and Forge
     * have set up their mod list and environment before they construct the mod; else Fabric).
     */
    Platform I = switch (loader()) {
        case "neoforge" -> new NeoForgePlatform();
        case "forge" -> new ForgePlatform();
        default -> new FabricPlatform();
    };

    /** Names the loader that started the mod; the other loaders' classes may be absent. */
    static String loader() {
        try {
            if (net.neoforged.fml.ModList.get() != null) return "neoforge";
        } catch (LinkageError absent) {
            // Not on NeoForge.
        }
        try {
            if (net.minecraftforge.fml.loading.FMLEnvironment.dist != null) return "forge";
        } catch (LinkageError absent) {
            // Not on Forge.
        }
        return "fabric";
    }

    <T> void register(
            ResourceKey<? extends Registry<T>> registry,
            Consumer<Registrar<T>> bootstrap
    );

    /**
     * Both arguments are suppliers, so the entity type and attributes need not be resolved at call
     * time.
     */
    void registerAttributes(
            Supplier<? extends EntityType<? extends LivingEntity>> type,
            Supplier<AttributeSupplier.Builder> builder
    );

    /**
     * The item list is supplied lazily through the Supplier.
     */
    void addToTab(ResourceKey<CreativeModeTab> tab, Supplier<List<ItemLike>> items);

    /**
     * Listener receives the server at the end of each server tick.
     */
    void onServerTickEnd(Consumer<MinecraftServer> listener);

    /**
     * Listener receives each server level at the end of that level's tick.
     */
    void onLevelTickEnd(Consumer<ServerLevel> listener);

    void onServerStopped(Consumer<MinecraftServer> listener);

    void onBlockBroken(BlockBroken listener);

    void onBlockUse(BlockUse listener);

    void onJoin(Consumer<ServerPlayer> listener);

    void onLeave(Consumer<ServerPlayer> listener);

    /**
     * The checker returns the BedSleepingProblem that decides whether the player may sleep at the
     * given position.
     */
    void allowSleep(BiFunction<Player, BlockPos, Player.BedSleepingProblem> checker);

    void onSleepStarted(BiConsumer<LivingEntity, BlockPos> listener);

    void commands(CommandRegistration registration);

    /** Adds loot to a built-in loot table. */
    void modifyBuiltinLoot(LootModifier modifier);

    /** Makes {@code type} deliverable from server to client. */
    <T extends ArazPacket> void clientboundPacket(ArazPacketType<T> type);

    /** Binds a server-side handler for {@code type}; the packet arrives decoded and the invoking {@link ServerPlayer} is provided. */
    <T extends ArazPacket> void serverboundPacket(ArazPacketType<T> type, BiConsumer<T, ServerPlayer> handler);

    /** Sends {@code packet} to {@code player}, over whichever transport the loader uses. */
    void sendToPlayer(ServerPlayer player, ArazPacket packet);

    /** True if the client behind {@code player} can receive {@code type} (it has the channel). */
    boolean canSendTo(ServerPlayer player, ArazPacketType<?> type);

    /** True when the loader's channel registration tells a connecting client that this addon's channels exist. */
    default boolean channelRevealsAddon() {
        // Default is true; an implementation whose channel setup hides the addon from clients
        // returns false.
        return true;
    }

    /** Runs {@code listener} for a player once the channel for {@code type} is open to them. */
    void onChannelOpened(ArazPacketType<?> type, Consumer<ServerPlayer> listener);

    /** The loader's config directory, for persisting addon settings. */
    Path configDir();

    /** True if the named mod is loaded. */
    boolean modLoaded(String modId);

    @FunctionalInterface
    interface BlockBroken {
        void onBroken(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    @FunctionalInterface
    interface BlockUse {
        InteractionResult onUse(Player player, Level level, InteractionHand hand, BlockHitResult hit);
    }

    @FunctionalInterface
    interface CommandRegistration {
        /**
         * selection tells which server environment the commands are being registered for, so
         * registrations can differ by it.
         */
        void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext, Commands.CommandSelection selection);
    }

    @FunctionalInterface
    interface LootModifier {
        /** Called with a built-in loot table's {@code id}; pools can be added through {@code add}. */
        void modify(Identifier id, Consumer<LootPool.Builder> add);
    }
}
