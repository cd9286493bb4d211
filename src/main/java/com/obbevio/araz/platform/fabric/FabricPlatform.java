/*
 * Adapts the loader-neutral Platform calls to the Fabric API and Fabric Loader, holding no state
 * of its own. Registration goes through register, which resolves a built-in registry with
 * findRegistry and then hands the caller's group a Registrar bound to it. The event methods each
 * attach the given listener to one Fabric event, adapting its arguments where the signatures
 * differ. Packet methods register payload codecs, and for serverbound packets a receiver too,
 * while configDir and modLoaded read from the loader.
 */
package com.obbevio.araz.platform.fabric;

import com.obbevio.araz.platform.ArazPacket;
import com.obbevio.araz.platform.ArazPacketType;
import com.obbevio.araz.platform.Platform;
import com.obbevio.araz.platform.Registrar;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;

/**
 * The Fabric {@link Platform}. Wraps the Fabric API behind the interface.
 *
 * <p>Event → interface mappings:
 * <ul>
 *   <li>{@link #onServerTickEnd} → {@code ServerTickEvents.END_SERVER_TICK}</li>
 *   <li>{@link #onLevelTickEnd} → {@code ServerTickEvents.END_LEVEL_TICK}</li>
 *   <li>{@link #onServerStopped} → {@code ServerLifecycleEvents.SERVER_STOPPED}</li>
 *   <li>{@link #onBlockBroken} → {@code PlayerBlockBreakEvents.AFTER}</li>
 * </ul>
 */
public final class FabricPlatform implements Platform {

    @Override
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<Registrar<T>> group) {
        // The registry is resolved before the group runs, so an unknown key throws before any
        // entry is registered.
        Registry<T> registry = findRegistry(registryKey);
        // The group is invoked synchronously here, and each register call on the Registrar writes
        // straight into the resolved registry.
        group.accept(new Registrar<T>() {
            @Override
            public <V extends T> V register(ResourceKey<T> key, V value) {
                // Registry.register returns the value it was given, so the caller gets back the
                // same object typed as V.
                return Registry.register(registry, key, value);
            }

            @Override
            public ResourceKey<? extends Registry<T>> registryKey() {
                return registryKey;
            }
        });
    }

    /** Looks up the built-in registry for the key, failing if it is unknown. */
    @SuppressWarnings("unchecked")
    private static <T> Registry<T> findRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        // The unchecked cast is needed because the root registry holds registries of unknown
        // element type, and getValue yields null for a key it does not hold.
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registryKey);
        if (registry == null) {
            throw new IllegalArgumentException("Unknown registry: " + registryKey);
        }
        return registry;
    }

    @Override
    public void registerAttributes(Supplier<? extends EntityType<? extends LivingEntity>> type,
                                   Supplier<AttributeSupplier.Builder> builder) {
        // Both suppliers are resolved right now, so the entity type must already be registered
        // when this is called.
        FabricDefaultAttributeRegistry.register(type.get(), builder.get());
    }

    @Override
    public void addToTab(ResourceKey<CreativeModeTab> tab, Supplier<List<ItemLike>> items) {
        // The items supplier is read each time the tab's contents are built rather than at
        // registration, so it may list items registered after this call.
        CreativeModeTabEvents.modifyOutputEvent(tab)
                .register(output -> items.get().forEach(output::accept));
    }

    @Override
    public void onServerTickEnd(Consumer<MinecraftServer> listener) {
        ServerTickEvents.END_SERVER_TICK.register(listener::accept);
    }

    @Override
    public void onLevelTickEnd(Consumer<ServerLevel> listener) {
        ServerTickEvents.END_LEVEL_TICK.register(listener::accept);
    }

    @Override
    public void onServerStopped(Consumer<MinecraftServer> listener) {
        ServerLifecycleEvents.SERVER_STOPPED.register(listener::accept);
    }

    @Override
    public void onBlockBroken(BlockBroken listener) {
        PlayerBlockBreakEvents.AFTER.register(listener::onBroken);
    }

    @Override
    public void onBlockUse(BlockUse listener) {
        UseBlockCallback.EVENT.register(listener::onUse);
    }

    @Override
    public void onJoin(Consumer<ServerPlayer> listener) {
        // Only the player is taken from the connection handler, and the packet sender and server
        // are dropped.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> listener.accept(handler.getPlayer()));
    }

    @Override
    public void onLeave(Consumer<ServerPlayer> listener) {
        // The player is read from the handler of the connection that is closing.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> listener.accept(handler.getPlayer()));
    }

    @Override
    public void allowSleep(BiFunction<Player, BlockPos, Player.BedSleepingProblem> listener) {
        // The listener's result becomes Fabric's answer: null lets the player sleep, and a
        // BedSleepingProblem stops them.
        EntitySleepEvents.ALLOW_SLEEPING.register(listener::apply);
    }

    @Override
    public void onSleepStarted(BiConsumer<LivingEntity, BlockPos> listener) {
        EntitySleepEvents.START_SLEEPING.register(listener::accept);
    }

    @Override
    public void commands(CommandRegistration listener) {
        CommandRegistrationCallback.EVENT.register(listener::register);
    }

    @Override
    public void modifyBuiltinLoot(LootModifier listener) {
        // Only built-in loot tables are modified.
        LootTableEvents.MODIFY.register((key, builder, source, registries) -> {
            // The listener receives the table's identifier and a callback that appends each pool
            // it builds to that table.
            if (source.isBuiltin()) listener.modify(key.identifier(), builder::withPool);
        });
    }

    @Override
    public <T extends ArazPacket> void clientboundPacket(ArazPacketType<T> type) {
        // Only the codec is registered, since clientbound packets are handled on the client side.
        PayloadTypeRegistry.clientboundPlay().register(type.type(), type.codec());
    }

    @Override
    public <T extends ArazPacket> void serverboundPacket(ArazPacketType<T> type,
                                                         BiConsumer<T, ServerPlayer> handler) {
        // The codec is registered before the receiver, so the receiver binds to a payload type
        // that is already known.
        PayloadTypeRegistry.serverboundPlay().register(type.type(), type.codec());
        // The handler gets the decoded payload together with the player who sent it, taken from
        // the networking context.
        ServerPlayNetworking.registerGlobalReceiver(type.type(),
                (payload, context) -> handler.accept(payload, context.player()));
    }

    @Override
    public void sendToPlayer(ServerPlayer player, ArazPacket payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public boolean canSendTo(ServerPlayer player, ArazPacketType<?> type) {
        // This is true only once the player's client has said it accepts this channel, so check it
        // before sendToPlayer to packets a client may not understand.
        return ServerPlayNetworking.canSend(player, type.type());
    }

    @Override
    public void onChannelOpened(ArazPacketType<?> type, Consumer<ServerPlayer> handler) {
        // No-op on Fabric.
    }

    @Override
    public Path configDir() {
        // The directory comes from the loader, so callers never build the path themselves.
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean modLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
