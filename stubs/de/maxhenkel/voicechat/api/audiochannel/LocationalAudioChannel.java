// Stand-in for Simple Voice Chat's LocationalAudioChannel (no registry serves the Simple Voice Chat API): a sound source at a position that plays encoded frames.
package de.maxhenkel.voicechat.api.audiochannel;

public interface LocationalAudioChannel {
    void send(byte[] opusData);

    void flush();

    void setCategory(String category);

    void setDistance(float distance);
}
