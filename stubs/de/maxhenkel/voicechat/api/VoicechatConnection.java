// Stand-in for Simple Voice Chat's VoicechatConnection (no registry serves the Simple Voice Chat API): a player's voice connection.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();
}
