package com.obbevio.araz;

import araz.host.Example;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Shared set-up for the haunting tests: a seeded flat world at night, the player at 0 64 0. */
abstract class HauntHost {
    @TempDir
    static Path dir;
    static Example.Session s;
    static ServerLevel lv;

    @AfterAll
    static void stop() {
        s.close();
    }

    /** Boots the loader on a world with seed 7, with araz.json holding the defaults changed by key/value pairs. */
    static void boot(String loader, String... config) throws IOException {
        Files.createDirectories(dir.resolve("world"));
        Files.writeString(dir.resolve("world/level.json"), "{\"seed\":7}");
        JsonObject json = new Gson().toJsonTree(ModConfig.defaults()).getAsJsonObject();
        for (int i = 0; i < config.length; i += 2) json.add(config[i], JsonParser.parseString(config[i + 1]));
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/araz.json"), json.toString());
        s = Example.boot(loader, dir);
        s.server.overworld().setDayTime(13000);
        lv = s.server.overworld();
    }

    /** Changes one switch the way the config screen's Done does. */
    static void config(String key, boolean value) {
        JsonObject cfg = new Gson().toJsonTree(ModConfig.get()).getAsJsonObject();
        cfg.addProperty(key, value);
        ModConfig.save(new Gson().fromJson(cfg, ModConfig.class));
    }

    /** Sets dev mode the way a player does: /monsterdev toggles it. */
    static void dev(boolean on) {
        if (DevMode.on != on) s.command("monsterdev");
    }

    /** The tracker counters a finished intro leaves (the test skips the intro this way). */
    static void met(ServerPlayer p) {
        ArazTracker.get(s.server).markIntroDone(p.getUUID());
        ArazTracker.get(s.server).markHint(p.getUUID());
    }

    /** POSSESSION is learnt from three sleeps ("uyku"). */
    static void possessionUnlocked(ServerPlayer p) {
        met(p);
        ArazTracker.get(s.server).writeCustomCounter(p.getUUID(), Evolution.POSSESSION.observation(), 3);
    }

    /** Ticks one at a time (running each before every tick) until done or max ticks; returns what the player received. */
    static List<String> tick(int max, BooleanSupplier done, Runnable each) {
        List<String> got = new ArrayList<>();
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            each.run();
            s.tick(1);
            got.addAll(s.drain());
        }
        return got;
    }

    static List<String> tick(int max, BooleanSupplier done) {
        return tick(max, done, () -> {});
    }

    static List<ArazEntity> araz() {
        List<ArazEntity> out = new ArrayList<>();
        for (Entity e : lv.getAllEntities()) if (e instanceof ArazEntity a && a.isAlive()) out.add(a);
        return out;
    }

    /** Turns the player's head toward the entity (a distant watcher is looked at in the face, 2.6 up). */
    static void look(ServerPlayer p, Entity e) {
        double dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
        double dy = e.getY() + (e instanceof ArazEntity a && a.isDistantWatch() ? 2.6 : 2.0) - p.getEyeY();
        p.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        p.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** Looks at every distant watcher (which sends it away) and, if faceAll, at any Araz. */
    static Runnable stare(boolean faceAll) {
        return () -> araz().stream().filter(a -> faceAll || a.isDistantWatch()).findFirst().ifPresent(a -> look(s.player, a));
    }

    static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    static void fill(ServerLevel lv, BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(from, to)) lv.setBlockAndUpdate(p.immutable(), state);
    }

    static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }
}
