// Stand-in for Simple Voice Chat's VoicechatServerApi (no registry serves the Simple Voice Chat API): codecs, positions, levels and audio channels of the voice server.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

public interface VoicechatServerApi {
    OpusDecoder createDecoder();

    OpusEncoder createEncoder();

    LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position initialPosition);

    Position createPosition(double x, double y, double z);

    ServerLevel fromServerLevel(Object serverLevel);
}
