// Stand-in for Minecraft's Level (no registry serves Minecraft): block states in a map (absent = the generator's terrain), block entities, entities in a list, clock and weather; sounds and particles are recorded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    protected final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final Set<BlockPos> lights;
    protected final Map<Long, Integer> columnTops;
    protected final List<Entity> entities;
    protected final LevelData levelData;
    protected final ChunkGenerator generator;
    protected final RandomSource random;
    private final boolean isClientSide;
    private final DamageSources damageSources = new DamageSources();
    public final List<String> sounds = new ArrayList<>();
    public final List<String> particles = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, long seed, LevelData levelData) {
        this.dimension = dimension;
        this.blocks = new HashMap<>();
        this.blockEntities = new LinkedHashMap<>();
        this.lights = new HashSet<>();
        this.columnTops = new HashMap<>();
        this.entities = new ArrayList<>();
        this.levelData = levelData;
        // A height of 320 from -64 puts the overworld's top at y 255, unlike Minecraft, where the
        // overworld is 384 tall and its top is y 319.
        this.generator = new ChunkGenerator(dimension == OVERWORLD ? -64 : 0, dimension == OVERWORLD ? 320 : 256);
        this.random = RandomSource.create(seed);
        this.isClientSide = false;
    }

    protected Level(Level shared) {
        this.dimension = shared.dimension;
        this.blocks = shared.blocks;
        this.blockEntities = shared.blockEntities;
        this.lights = shared.lights;
        this.columnTops = shared.columnTops;
        this.entities = shared.entities;
        this.levelData = shared.levelData;
        this.generator = shared.generator;
        this.random = RandomSource.create();
        this.isClientSide = true;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    public LevelData getLevelData() { return levelData; }
    public long getGameTime() { return levelData.getGameTime(); }
    public long getDayTime() { return levelData.getDayTime(); }
    public boolean isRaining() { return levelData.isRaining(); }
    public boolean isThundering() { return levelData.isThundering(); }
    public int getMinY() { return generator.minY(); }
    public int getMaxY() { return generator.minY() + generator.height() - 1; }
    /**
     * Fixed at 63 in every dimension, unlike Minecraft, where it comes from the dimension's
     * generator settings, such as 32 in the nether.
     */
    public int getSeaLevel() { return 63; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() > getMaxY(); }

    public int getSkyDarken() {
        if (dimension != OVERWORLD) return 0;
        double f = frac(getDayTime() / 24000.0 - 0.25);
        double timeOfDay = (f * 2.0 + (0.5 - Math.cos(f * Math.PI) / 2.0)) / 3.0;
        // Rain and thunder cut the light by the full 5/16 or not at all, unlike Minecraft, which
        // scales that cut by the rain and thunder levels as the weather fades in and out.
        double rain = 1.0 - (isRaining() ? 5.0 / 16.0 : 0.0);
        double thunder = 1.0 - (isThundering() ? 5.0 / 16.0 : 0.0);
        double light = 0.5 + 2.0 * Mth.clamp(Math.cos(timeOfDay * Math.PI * 2), -0.25, 0.25);
        return (int) ((1.0 - light * rain * thunder) * 11.0);
    }

    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos);
        return state != null ? state : generator.terrainAt(pos.getY());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * The flags are ignored and no neighbour updates or placement callbacks run, unlike Minecraft,
     * where flag 1 notifies neighbours and flag 2 sends the change to clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state == generator.terrainAt(pos.getY())) blocks.remove(pos);
        else blocks.put(pos, state);
        columnTops.merge(BlockPos.asLong(pos.getX(), 0, pos.getZ()), pos.getY(), Math::max);
        if (state.getLightEmission() > 0) lights.add(pos);
        else lights.remove(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.getBlock() == state.getBlock()) {
            be.setBlockState(state);
        } else {
            if (be != null) blockEntities.remove(pos).setRemoved();
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity created = eb.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos, created);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Any fluid leaves water behind, so lava becomes water, unlike Minecraft, which leaves the
        // block form of whichever fluid was there.
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Plays only the break sound, unlike Minecraft, which sends a level event that also shows
        // the break particles.
        playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
        if (drop) net.minecraft.world.level.block.Block.dropResources(state, this, pos);
        boolean changed = setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (changed) gameEvent(GameEvent.BLOCK_DESTROY, Vec3.atCenterOf(pos), new GameEvent.Context(breaker, state));
        return changed;
    }

    private int columnTop(int x, int z) {
        return Math.max(generator.surfaceY(), columnTops.getOrDefault(BlockPos.asLong(x, 0, z), getMinY() - 1));
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = Math.min(columnTop(x, z), getMaxY()); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(cursor.set(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    public boolean canSeeSky(BlockPos pos) {
        return dimension == OVERWORLD && skyOpen(pos, false);
    }

    public boolean canSeeSkyFromBelowWater(BlockPos pos) {
        return dimension == OVERWORLD && skyOpen(pos, true);
    }

    private boolean skyOpen(BlockPos pos, boolean throughWater) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = Math.min(columnTop(pos.getX(), pos.getZ()), getMaxY()); y > pos.getY(); y--) {
            BlockState s = getBlockState(cursor.set(pos.getX(), y, pos.getZ()));
            if (s.isSolidRender() || (!throughWater && !s.getFluidState().isEmpty())) return false;
        }
        return true;
    }

    /**
     * Light falls by one per block of Manhattan distance from each emitter, even through walls,
     * unlike Minecraft, whose light engine spreads light only through blocks that let it pass.
     */
    public int getBrightness(BlockPos pos) {
        int block = 0;
        for (BlockPos p : lights) {
            int d = Math.abs(p.getX() - pos.getX()) + Math.abs(p.getY() - pos.getY()) + Math.abs(p.getZ() - pos.getZ());
            block = Math.max(block, getBlockState(p).getLightEmission() - d);
        }
        return block;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(canSeeSky(pos) ? 15 - getSkyDarken() : 0, getBrightness(pos));
    }

    /**
     * Only block shapes are tested, each by its bounding box, unlike Minecraft, which tests the
     * exact shapes and also the world border and solid entities such as boats.
     */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            VoxelShape shape = getBlockState(p).getCollisionShape(this, p);
            if (!shape.isEmpty() && shape.bounds().move(p.getX(), p.getY(), p.getZ()).intersects(box)) return false;
        }
        return true;
    }

    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.x, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.y, tdz = sz == 0 ? Double.MAX_VALUE : sz / d.z;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.x) : frac(from.x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.y) : frac(from.y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.z) : frac(from.z));
        Direction face = nearest(-d.x, -d.y, -d.z);
        double t = 0;
        while (t <= 1.0) {
            BlockPos p = new BlockPos(x, y, z);
            if (ctx.hits(this, p)) return new BlockHitResult(from.add(d.scale(t)), face, p, false);
            if (tx < ty && tx < tz) {
                t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty < tz) {
                t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, nearest(d.x, d.y, d.z), BlockPos.containing(to));
    }

    protected static void record(List<String> log, String entry) {
        if (log.size() >= 1000) log.remove(0);
        log.add(entry);
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        return playersOf(Player.class);
    }

    protected <T extends Player> List<T> playersOf(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && !e.isRemoved()) out.add(type.cast(e));
        return out;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player p : players()) {
            if (p.isSpectator() || p == entity) continue;
            double sq = p.distanceToSqr(entity);
            if (sq < bestSq) {
                bestSq = sq;
                best = p;
            }
        }
        return best;
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        String id = sound.location().toString();
        record(sounds, id + " @ " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z));
        if (isClientSide) return;
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (Player p : players()) {
            if (p != except && p instanceof ServerPlayer sp && sp.distanceToSqr(x, y, z) < range * range) sp.receive("sound", id);
        }
    }

    public void gameEvent(Entity source, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(event, Vec3.atCenterOf(pos), new GameEvent.Context(source, getBlockState(pos)));
    }

    public void gameEvent(Entity source, Holder<GameEvent> event, Vec3 pos) {
        gameEvent(event, pos, GameEvent.Context.of(source));
    }

    /**
     * Does nothing in this stub, unlike Minecraft, which passes the event to listeners in range,
     * such as sculk sensors.
     */
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
