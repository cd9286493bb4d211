// Stand-in for Minecraft's ServerGamePacketListenerImpl (no registry serves Minecraft): a player's server-side connection; packets are kept and what the client would show is handed to ServerPlayer.receive.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerRotationPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Packet<?>> sent = new ArrayList<>();
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return connection.remoteChannels.contains(type.id());
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        switch (packet) {
            case ClientboundSetActionBarTextPacket p -> player.receive("actionbar", p.text().getString());
            case ClientboundSetTitleTextPacket p -> player.receive("title", p.text().getString());
            case ClientboundSetSubtitleTextPacket p -> player.receive("subtitle", p.text().getString());
            case ClientboundSoundPacket p -> player.receive("sound", p.sound().unwrapKey()
                    .map(k -> k.identifier().toString()).orElseGet(() -> p.sound().value().location().toString()));
            case ClientboundPlayerRotationPacket p -> {
                player.setYRot(p.relativeY() ? player.getYRot() + p.yRot() : p.yRot());
                player.setXRot(p.relativeX() ? player.getXRot() + p.xRot() : p.xRot());
            }
            default -> {
            }
        }
    }

    /**
     * Moves the player at once, while Minecraft sends a position packet and waits for the client
     * to confirm it.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }
}
