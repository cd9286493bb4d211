// Stand-in for Minecraft's Connection (no registry serves Minecraft): the one link between a player's client and the server; the loaders' transports record here which payload channels the client side has.
package net.minecraft.network;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashSet;
import java.util.Set;

public class Connection {
    public final ServerPlayer player;
    public final Set<Identifier> remoteChannels = new HashSet<>();

    public Connection(ServerPlayer player) {
        this.player = player;
    }
}
