// Stand-in for the Simple Voice Chat server (no registry serves it): loads plugins, fires microphone events from PCM frames, records what audio channels play.
package de.maxhenkel.voicechat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import net.minecraft.server.MinecraftServer;

public final class VoicechatHost implements VoicechatServerApi {
    public static final int FRAME_SIZE = 960;
    private static volatile VoicechatHost current;

    public final MinecraftServer server;
    public final List<VoicechatPlugin> plugins;
    public final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    private VoicechatHost(List<VoicechatPlugin> plugins, MinecraftServer server) {
        this.server = server;
        this.plugins = List.copyOf(plugins);
    }

    @SuppressWarnings("unchecked")
    public static VoicechatHost load(List<VoicechatPlugin> plugins, MinecraftServer server) {
        VoicechatHost host = new VoicechatHost(plugins, server);
        for (VoicechatPlugin plugin : host.plugins) {
            plugin.registerEvents(new de.maxhenkel.voicechat.api.events.EventRegistration() {
                @Override
                public <T extends Event> void registerEvent(Class<T> type, Consumer<T> onEvent) {
                    host.listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(e -> onEvent.accept((T) e));
                }
            });
        }
        current = host;
        return host;
    }

    public static VoicechatHost get() {
        return current;
    }

    public static void stop() {
        current = null;
    }

    public void speak(net.minecraft.server.level.ServerPlayer player, short[]... frames) {
        UUID id = player.getUUID();
        de.maxhenkel.voicechat.api.ServerPlayer vcPlayer = () -> id;
        for (short[] frame : frames) {
            byte[] data = Codec.encodePcm(frame);
            MicrophonePacketEvent event = new MicrophonePacketEvent() {
                @Override
                public de.maxhenkel.voicechat.api.packets.MicrophonePacket getPacket() {
                    return () -> data;
                }

                @Override
                public de.maxhenkel.voicechat.api.VoicechatConnection getSenderConnection() {
                    return () -> vcPlayer;
                }

                @Override
                public VoicechatServerApi getVoicechat() {
                    return VoicechatHost.this;
                }
            };
            for (Consumer<Object> l : listeners.getOrDefault(MicrophonePacketEvent.class, List.of())) l.accept(event);
        }
    }

    public static short[][] speech(int words, int voicedFrames, int quietFrames, long seed) {
        java.util.Random random = new java.util.Random(seed);
        List<short[]> frames = new ArrayList<>();
        for (int w = 0; w < words; w++) {
            double hz = 120 + random.nextInt(180);
            for (int f = 0; f < voicedFrames; f++) {
                short[] frame = new short[FRAME_SIZE];
                for (int i = 0; i < FRAME_SIZE; i++) {
                    int t = f * FRAME_SIZE + i;
                    frame[i] = (short) (4000 * Math.sin(2 * Math.PI * hz * t / 48_000.0) + random.nextGaussian() * 200);
                }
                frames.add(frame);
            }
            for (int f = 0; f < quietFrames; f++) {
                short[] frame = new short[FRAME_SIZE];
                for (int i = 0; i < FRAME_SIZE; i++) frame[i] = (short) (random.nextGaussian() * 60);
                frames.add(frame);
            }
        }
        return frames.toArray(new short[0][]);
    }

    @Override
    public OpusDecoder createDecoder() {
        return new Codec();
    }

    @Override
    public OpusEncoder createEncoder() {
        return new Codec();
    }

    @Override
    public LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position) {
        Channel channel = new Channel(channelId, level, position);
        channels.add(channel);
        String at = String.format(java.util.Locale.ROOT, "audio channel at %.1f %.1f %.1f", position.getX(), position.getY(), position.getZ());
        for (net.minecraft.server.level.ServerPlayer p : ((net.minecraft.server.level.ServerLevel) level.getServerLevel()).players()) p.receive("voice", at);
        return channel;
    }

    @Override
    public Position createPosition(double x, double y, double z) {
        return new Pos(x, y, z);
    }

    @Override
    public ServerLevel fromServerLevel(Object level) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel)) throw new IllegalArgumentException("Not a server level: " + level);
        return () -> level;
    }

    private record Pos(double getX, double getY, double getZ) implements Position {
    }

    public static final class Channel implements LocationalAudioChannel {
        public final UUID id;
        public final ServerLevel level;
        public final Position position;
        public final List<short[]> played = Collections.synchronizedList(new ArrayList<>());
        public volatile String category;
        public volatile float distance;
        public volatile boolean flushed;

        Channel(UUID id, ServerLevel level, Position position) {
            this.id = id;
            this.level = level;
            this.position = position;
        }

        /**
         * Playing a frame only stores its decoded samples in played; Simple Voice Chat's real
         * channel streams the packet to players in range.
         */
        @Override
        public void send(byte[] opusData) {
            played.add(Codec.decodePcm(opusData));
        }

        @Override
        public void flush() {
            flushed = true;
        }

        @Override
        public void setCategory(String category) {
            this.category = category;
        }

        @Override
        public void setDistance(float distance) {
            this.distance = distance;
        }
    }

    /**
     * The encoder and decoder only pack 16-bit samples as little-endian bytes, two bytes per
     * sample, so a 960-sample frame becomes 1,920 bytes. Simple Voice Chat's real codecs compress
     * each frame with Opus.
     */
    private static final class Codec implements OpusEncoder, OpusDecoder {
        private volatile boolean closed;

        static byte[] encodePcm(short[] pcm) {
            ByteBuffer buf = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            buf.asShortBuffer().put(pcm);
            return buf.array();
        }

        static short[] decodePcm(byte[] data) {
            short[] pcm = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            return pcm;
        }

        @Override
        public byte[] encode(short[] rawAudio) {
            if (closed) throw new IllegalStateException("Encoder is closed");
            return encodePcm(rawAudio);
        }

        @Override
        public short[] decode(byte[] data) {
            if (closed) throw new IllegalStateException("Decoder is closed");
            return decodePcm(data);
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
