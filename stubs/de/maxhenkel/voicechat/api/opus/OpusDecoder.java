// Stand-in for Simple Voice Chat's OpusDecoder (no registry serves the Simple Voice Chat API): decodes one frame to 16-bit PCM.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    short[] decode(byte[] data);

    void close();
}
