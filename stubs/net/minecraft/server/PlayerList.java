// Stand-in for Minecraft's PlayerList (no registry serves Minecraft): the connected players, the operators and each player's advancements.
package net.minecraft.server;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.Entity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayerList {
    private final Path advancementsDir;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(Path worldDir) {
        this.advancementsDir = worldDir == null ? null : worldDir.resolve("advancements");
    }

    public void placeNewPlayer(ServerPlayer player, boolean operator) {
        player.connection = new ServerGamePacketListenerImpl(new Connection(player), player);
        if (operator) ops.add(player.getUUID());
        players.add(player);
        player.level().addNewPlayer(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getGameProfile().name()), false);
    }

    public void remove(ServerPlayer player) {
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        PlayerAdvancements playerAdvancements = advancements.remove(player.getUUID());
        if (playerAdvancements != null) playerAdvancements.save();
        broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getGameProfile().name()), false);
    }

    public List<ServerPlayer> getPlayers() {
        // This returns a read-only view, so adding or removing through it throws, while Minecraft
        // hands out its own list.
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getUUID());
    }

    public PermissionLevel getPermissionLevel(ServerPlayer player) {
        return isOp(player) ? PermissionLevel.OWNERS : PermissionLevel.ALL;
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements a = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(advancementsDir == null ? null : advancementsDir.resolve(id + ".json"), player));
        a.setPlayer(player);
        return a;
    }

    /**
     * Minecraft also logs each broadcast to the server console; this stub only sends it to
     * players.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    public void saveAll() {
        advancements.values().forEach(PlayerAdvancements::save);
    }
}
