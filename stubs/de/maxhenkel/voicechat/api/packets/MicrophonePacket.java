// Stand-in for Simple Voice Chat's MicrophonePacket (no registry serves the Simple Voice Chat API): one encoded microphone frame.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    byte[] getOpusEncodedData();
}
