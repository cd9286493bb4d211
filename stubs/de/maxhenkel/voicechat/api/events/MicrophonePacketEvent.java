// Stand-in for Simple Voice Chat's MicrophonePacketEvent (no registry serves the Simple Voice Chat API): a player's microphone packet reached the voice server.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public interface MicrophonePacketEvent extends Event {
    MicrophonePacket getPacket();

    VoicechatConnection getSenderConnection();

    VoicechatServerApi getVoicechat();
}
