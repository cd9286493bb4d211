// Stand-in for Minecraft's ServerLevel (no registry serves Minecraft): a server dimension; ticks its clock and entities, hands game events to listeners, tells each player of the entities in its tracking range, keeps saved data and records sounds/particles/explosions.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerHooks;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.DynamicGameEventListener;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    /**
     * Fixed here, like the simulation distance below; Minecraft takes both from the server's
     * settings.
     */
    static final int VIEW_DISTANCE = 10;
    private static final SoundEvent EXPLODE_SOUND = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.generic.explode"));
    private static final int SIMULATION_DISTANCE = 8;
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final GameRules gameRules = new GameRules();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final List<GameEventListener> gameEventListeners = new ArrayList<>();
    private final Holder<Biome> biome;
    public final List<String> explosions = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, seed, dimension == OVERWORLD || server.overworld() == null ? new LevelData() : server.overworld().getLevelData());
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, seed);
        Path root = server.getWorldPath(LevelResource.ROOT);
        Path dir = root == null ? null : dimension == OVERWORLD ? root : root.resolve("dimensions")
                .resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
        this.dataStorage = new DimensionDataStorage(dir == null ? null : dir.resolve("data"));
        this.biome = new Holder.Reference<>(dimension == NETHER ? Biomes.NETHER_WASTES : dimension == END ? Biomes.THE_END : Biomes.PLAINS, new Biome());
    }

    public void layFlatGround(int y) {
        generator.setSurfaceY(y);
        if (server.overworld() == this) levelData.setSpawn(new LevelData.RespawnData(new BlockPos(0, y + 1, 0), 0.0F, 0.0F));
    }

    /**
     * Every entity and block entity in the lists is ticked here, wherever it stands, while
     * Minecraft ticks only those in chunks within the simulation distance.
     */
    public void tick() {
        if (server.overworld() == this) {
            levelData.setGameTime(levelData.getGameTime() + 1);
            if (getGameRules().get(GameRules.ADVANCE_TIME)) levelData.setDayTime(levelData.getDayTime() + 1);
        }
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() || e.level() != this) continue;
            e.tick();
            if (e instanceof ServerPlayer sp && !sp.isRemoved()) for (ServerHooks h : MinecraftServer.HOOKS) h.playerTick(sp);
        }
        for (Entity e : List.copyOf(entities)) if (e.isRemoved()) removeEntity(e);
        for (ServerPlayer p : players()) trackEntities(p);
        for (BlockEntity be : List.copyOf(blockEntities.values())) be.tick();
    }

    // The entity tracker: tells each player's client of the entities coming into its range (the type's tracking range, capped by
    // the view distance, measured flat) and of those leaving it or removed.
    private void trackEntities(ServerPlayer p) {
        Set<Entity> near = new LinkedHashSet<>();
        for (Entity e : entities) {
            double range = Math.min(e.getType().clientTrackingRange(), VIEW_DISTANCE) * 16.0, dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
            if (e != p && !e.isRemoved() && dx * dx + dz * dz <= range * range) near.add(e);
        }
        for (Entity e : p.trackedEntities) if (!near.contains(e)) p.receive("entity gone", e.getType().toString());
        for (Entity e : near) {
            if (!p.trackedEntities.contains(e)) p.receive("entity", e.getType() + " at " + e.getBlockX() + " " + e.getBlockY() + " " + e.getBlockZ());
        }
        p.trackedEntities.clear();
        p.trackedEntities.addAll(near);
    }

    public MinecraftServer getServer() { return server; }
    public long getSeed() { return seed; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public List<GameEventListener> getGameEventListeners() { return gameEventListeners; }
    public RegistryAccess registryAccess() { return server.registryAccess(); }
    /**
     * One biome per dimension is returned whatever the position, unlike Minecraft, which looks the
     * biome up at that position.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    public Holder<Biome> getUncachedNoiseBiome(int x, int y, int z) { return biome; }
    public LevelData.RespawnData getRespawnData() { return levelData.getRespawnData(); }
    public long getOverworldClockTime() { return server.overworld().getDayTime(); }

    public GameRules getGameRules() {
        return server.overworld() == this ? gameRules : server.overworld().getGameRules();
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return server.overworld() == this ? structureTemplateManager : server.overworld().getStructureTemplateManager();
    }

    public void setDayTime(long time) {
        levelData.setDayTime(time);
    }

    /**
     * clearTime and weatherTime are ignored here, while Minecraft stores them as the lengths of
     * the clear and rainy or thundery spells.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.setRaining(raining);
        levelData.setThundering(thundering);
    }

    boolean isChunkLoaded(int cx, int cz, int distance) {
        for (Player p : players()) {
            if (Math.abs((p.getBlockX() >> 4) - cx) <= distance && Math.abs((p.getBlockZ() >> 4) - cz) <= distance) return true;
        }
        BlockPos spawn = getRespawnData().pos();
        return dimension == OVERWORLD && Math.abs((spawn.getX() >> 4) - cx) <= 2 && Math.abs((spawn.getZ() >> 4) - cz) <= 2;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4, VIEW_DISTANCE);
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4, SIMULATION_DISTANCE);
    }

    /**
     * A new LevelChunk is built on every call, even for a chunk that is not loaded, while
     * Minecraft returns its loaded chunk.
     */
    public LevelChunk getChunk(int x, int z) {
        return new LevelChunk(this, x, z, blockEntities);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        entity.updateDynamicGameEventListener(DynamicGameEventListener::add);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addDuplicatePlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /**
     * The reason is ignored here.
     */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        removeEntity(player);
    }

    private void removeEntity(Entity entity) {
        if (entities.remove(entity)) entity.updateDynamicGameEventListener(DynamicGameEventListener::remove);
    }

    @Override
    public List<ServerPlayer> players() {
        return playersOf(ServerPlayer.class);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (ServerPlayer p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        for (GameEventListener l : List.copyOf(gameEventListeners)) {
            Vec3 at = l.getListenerSource().getPosition(this).orElse(null);
            int r = l.getListenerRadius();
            if (at != null && at.distanceToSqr(pos) <= (double) r * r) l.handleGameEvent(this, event, context, pos);
        }
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        record(particles, type + " x" + count + " @ " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z));
        int sent = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 32.0 * 32.0) sent++;
        return sent;
    }

    /**
     * Unlike Minecraft's ray-cast explosion, blocks are broken only within a sphere of half the
     * radius, rounded up, and only with resistance below 10, and no entity is damaged or pushed.
     */
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        record(explosions, interaction + " r" + radius + " @ " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z));
        if (interaction != ExplosionInteraction.NONE && (interaction != ExplosionInteraction.MOB || getGameRules().get(GameRules.MOB_GRIEFING))) {
            int r = (int) Math.ceil(radius / 2.0F);
            BlockPos c = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
                BlockState s = getBlockState(p);
                if (!s.isAir() && s.getExplosionResistance() < 10.0F && p.distSqr(c) <= (double) r * r) {
                    destroyBlock(p.immutable(), true, source);
                }
            }
        }
        gameEvent(source, GameEvent.EXPLODE, new Vec3(x, y, z));
        playSound(null, x, y, z, EXPLODE_SOUND, SoundSource.BLOCKS, 4.0F, 1.0F);
    }
}
