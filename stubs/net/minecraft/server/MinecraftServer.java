// Stand-in for Minecraft's MinecraftServer (no registry serves Minecraft): the host that owns the levels, players and commands; start/join/tick/runCommand/leave/stop drive it.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MinecraftServer implements CommandSource {
    public static final List<ServerHooks> HOOKS = new CopyOnWriteArrayList<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PlayerList playerList;
    private final Path worldDir;
    private Commands commands;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        JsonObject saved = readLevelFile();
        long seed = saved.has("seed") ? saved.get("seed").getAsLong() : RandomSource.create().nextLong();
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.add(loadEnchantments());
        registryAccess = new RegistryAccess.ImmutableRegistryAccess(registries);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END))
            levels.put(key, new ServerLevel(this, key, seed));
        if (saved.has("gameTime")) overworld().getLevelData().setGameTime(saved.get("gameTime").getAsLong());
        if (saved.has("dayTime")) overworld().getLevelData().setDayTime(saved.get("dayTime").getAsLong());
        playerList = new PlayerList(worldDir);
    }

    private static MappedRegistry<Enchantment> loadEnchantments() {
        MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
        ResourceManager.listResources("data", "enchantment", ".json").forEach((id, json) -> {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            JsonElement d = o.get("description");
            Component description = d.isJsonObject() && d.getAsJsonObject().has("translate")
                    ? Component.translatable(d.getAsJsonObject().get("translate").getAsString()) : Component.literal(d.getAsString());
            // Only description and max_level are read from each enchantment file here; Minecraft
            // also decodes costs, slots and effects.
            registry.register(ResourceKey.create(Registries.ENCHANTMENT, id), new Enchantment(description, o.get("max_level").getAsInt()));
        });
        return registry;
    }

    private JsonObject readLevelFile() {
        Path file = worldDir == null ? null : worldDir.resolve("level.json");
        try {
            return file != null && Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeLevelFile() {
        if (worldDir == null) return;
        JsonObject level = new JsonObject();
        level.addProperty("seed", overworld().getSeed());
        level.addProperty("gameTime", overworld().getGameTime());
        level.addProperty("dayTime", overworld().getDayTime());
        try {
            Files.createDirectories(worldDir);
            Files.writeString(worldDir.resolve("level.json"), level.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        commands = new Commands(Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple(registryAccess));
        // Each built-in loot table key gets an empty table here, unlike Minecraft, which loads
        // each table's pools from data packs, so hooks see an empty table.
        for (ResourceKey<LootTable> key : BuiltInLootTables.all()) {
            LootTable table = LootTable.lootTable().build();
            for (ServerHooks h : HOOKS) h.lootTableLoaded(key, table);
            reloadableRegistries.put(key, table);
        }
        for (ServerHooks h : HOOKS) h.serverStarted(this);
    }

    public ServerPlayer join(String name, boolean operator) {
        return join(name, operator, p -> {});
    }

    // connect runs once the player's connection exists and before the join hooks fire, as a client logs in.
    public ServerPlayer join(String name, boolean operator, java.util.function.Consumer<ServerPlayer> connect) {
        ServerLevel level = overworld();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name));
        BlockPos spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        playerList.placeNewPlayer(player, operator);
        connect.accept(player);
        for (ServerHooks h : HOOKS) h.playerJoined(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        for (ServerHooks h : HOOKS) h.playerLeft(player);
        playerList.remove(player);
    }

    public void tickServer() {
        for (ServerHooks h : HOOKS) h.serverTickStart(this);
        for (ServerLevel level : levels.values()) {
            level.tick();
            for (ServerHooks h : HOOKS) h.levelTickEnd(level);
        }
        for (ServerHooks h : HOOKS) h.serverTickEnd(this);
        // The count rises only after every hook and level tick, so getTickCount() during a tick is
        // one lower than in Minecraft, which counts up first.
        tickCount++;
    }

    public int runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(player::sendSystemMessage, player.level(), playerList.getPermissionLevel(player),
                player.getGameProfile().name(), this, player);
        return commands.performPrefixedCommand(source, command);
    }

    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) leave(player);
        for (ServerLevel level : levels.values()) level.getDataStorage().saveAndJoin();
        playerList.saveAll();
        writeLevelFile();
        for (ServerHooks h : HOOKS) h.serverStopped(this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), PermissionLevel.OWNERS, "Server", this, null);
    }

    public Path getWorldPath(LevelResource resource) {
        // Gives null when the server has no world folder, whereas Minecraft always has a save
        // folder to resolve against.
        return worldDir == null ? null : worldDir.resolve(resource.id()).normalize();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public int getTickCount() { return tickCount; }
}
