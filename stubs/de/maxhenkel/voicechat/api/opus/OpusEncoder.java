// Stand-in for Simple Voice Chat's OpusEncoder (no registry serves the Simple Voice Chat API): encodes a 16-bit PCM frame.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
    byte[] encode(short[] rawAudio);

    void close();
}
