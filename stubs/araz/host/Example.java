// Stand-in host example (no Minecraft here): loads Araz through a loader's stand-in, runs a server with flat ground and one operator standing on it and the client, and reads commands and tick counts from stdin.
package araz.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import de.maxhenkel.voicechat.VoicechatHost;
import net.fabricmc.loader.impl.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ForgeHost;
import net.neoforged.fml.NeoForgeHost;

public final class Example {
    private static final String USAGE = "usage: /<command> runs a command as Player, a number N runs N ticks, mic N has Player speak N words into the voice chat microphone";

    public static final class Session {
        public final String loader;
        public final MinecraftServer server;
        public final ServerPlayer player;
        public final Minecraft client;
        private int seen;

        Session(String loader, MinecraftServer server, ServerPlayer player, Minecraft client) {
            this.loader = loader;
            this.server = server;
            this.player = player;
            this.client = client;
        }

        public int command(String commandWithoutSlash) {
            return server.runCommand(player, commandWithoutSlash);
        }

        public void tick(int n) {
            for (int i = 0; i < n; i++) {
                server.tickServer();
                client.tick();
                client.renderFrame();
            }
        }

        public List<String> drain() {
            List<String> fresh = List.copyOf(player.received.subList(seen, player.received.size()));
            seen = player.received.size();
            return fresh;
        }

        public void close() {
            client.disconnect();
            server.leave(player);
            server.stop();
        }
    }

    private Example() {}

    public static Session boot(String loader, Path gameDir) {
        System.setProperty("araz.gameDir", gameDir.toAbsolutePath().toString());
        if (System.getProperty("io.netty.noUnsafe") == null) System.setProperty("io.netty.noUnsafe", "true");
        switch (loader) {
            case "fabric" -> FabricHost.load(true);
            case "forge" -> ForgeHost.load(true);
            case "neoforge" -> NeoForgeHost.load(true);
            default -> throw new IllegalArgumentException("loader must be fabric, forge or neoforge, not " + loader);
        }
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
        server.overworld().layFlatGround(63);
        Minecraft[] client = new Minecraft[1];
        ServerPlayer player = server.join("Player", true, p -> client[0] = Minecraft.start(server, p));
        return new Session(loader, server, player, client[0]);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: Example fabric|forge|neoforge [game dir, default ./run]");
            System.exit(2);
        }
        Session s = boot(args[0], Path.of(args.length > 1 ? args[1] : "run"));
        s.drain().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.startsWith("/")) {
                s.command(line.substring(1));
            } else if (line.matches("mic \\d{1,2}")) {
                VoicechatHost.get().speak(s.player, VoicechatHost.speech(Integer.parseInt(line.substring(4)), 10, 8, System.nanoTime()));
            } else if (line.matches("\\d{1,6}")) {
                s.tick(Integer.parseInt(line));
            } else {
                System.out.println(USAGE);
            }
            s.drain().forEach(System.out::println);
        }
        s.close();
        s.drain().forEach(System.out::println);
    }
}
