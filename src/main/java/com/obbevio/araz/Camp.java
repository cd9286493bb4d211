package com.obbevio.araz;

import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.JigsawReplacementProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Abandoned camp: its location is derived from the world seed, moved to a dry, flat spot
 * nearby, and built once a player comes close.
 */
public final class Camp {
    private Camp() {}

    /** Far point: 2D distance band in blocks from world spawn. */
    private static final int MIN_FAR_DISTANCE = 180;
    private static final int MAX_FAR_DISTANCE = 320;

    /** Build the camp when a player comes within this many blocks. */
    private static final double BUILD_DISTANCE = 64.0;

    /** Distance at which a player counts as having arrived at the camp. */
    private static final double ARRIVAL_DISTANCE = 10.0;

    /** Ring search radius and step for finding a dry, flat spot around the seed point. */
    private static final int SEARCH_RADIUS = 64;
    private static final int SEARCH_STEP = 8;

    /** Half-width of the cleared camp area around the campfire. */
    private static final int AREA = 3;

    /** Maximum height difference to the footprint corners — beyond this the spot is considered sloped. */
    private static final int MAX_SLOPE = 2;

    /** Marks a column without dry ground. */
    private static final int NONE = Integer.MIN_VALUE;

    /** Camp position for this world, chosen once and stored in the tracker. */
    public static BlockPos location(ServerLevel level) {
        // After the first call the stored position is returned directly, so the costly search runs
        // at most once per world.
        ArazTracker tracker = ArazTracker.get(level.getServer());
        if (tracker.hasCampPos()) {
            return tracker.campPos();
        }
        BlockPos seedPoint = seedLocation(level);
        BlockPos chosen;
        // When the camp is already built but no position is stored, this reads the live heightmap
        // at the seed column. No search is done and the hints are not reset.
        if (tracker.campBuilt()) {
            // Already built but no stored position: use the surface at the seed column.
            chosen = new BlockPos(seedPoint.getX(),
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, seedPoint.getX(), seedPoint.getZ()),
                    seedPoint.getZ());
        } else {
            // Not yet built: search for a suitable spot. A newly chosen spot resets the hints.
            chosen = findSuitableSpot(level, seedPoint);
            tracker.resetHints();
        }
        tracker.saveCampPos(chosen);
        return chosen;
    }

    /** Tells the player the camp coordinates in chat. */
    public static void giveHint(ServerLevel level, ServerPlayer player) {
        BlockPos pos = location(level);
        player.sendSystemMessage(Component.translatable("araz.gorev.ipucu",
                pos.getX(), pos.getY(), pos.getZ()
        ).withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
    }

    /** Called during player tick: build the camp when close, report to the player when they arrive. */
    public static void tickPlayer(ServerLevel level, ServerPlayer player) {
        // The camp exists only in the overworld.
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }

        BlockPos base = location(level);
        if (distance(player, base) > BUILD_DISTANCE) {
            return;
        }
        ArazTracker tracker = ArazTracker.get(level.getServer());
        // Build only once the surrounding chunks are loaded.
        if (!tracker.campBuilt() && isAreaLoaded(level, base)) {
            // build may move the center to real ground. The returned position is saved, and the
            // arrival check uses it.
            base = build(level, base);
            tracker.saveCampPos(base);
            tracker.markCampBuilt();
        }

        // Arrival is announced only once per player UUID.
        if (distance(player, base) <= ARRIVAL_DISTANCE && !tracker.reachedCamp(player.getUUID())) {
            tracker.markCampArrival(player.getUUID());
            level.playSound(null, base, Araz.MURMUR_SOUND, SoundSource.AMBIENT, 0.9f, 0.7f);
            player.sendSystemMessage(Component.translatable("araz.kamp.vardin")
                    .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        }
    }

    /**
     * The player's own Y is passed, so only X and Z count. A player 10 blocks east of the camp
     * measures 10 at any height.
     */
    private static double distance(ServerPlayer player, BlockPos p) {
        // Horizontal distance (X/Z): camp is on the surface, don't let vertical height skew the measure.
        return Math.sqrt(player.distanceToSqr(p.getX() + 0.5, player.getY(), p.getZ() + 0.5));
    }

    /** The area around the camp, including the tent, must be loaded before building. */
    private static boolean isAreaLoaded(ServerLevel level, BlockPos p) {
        // r is 19 (3 + 16). With center x=100 the corners checked are at x 81 and 119, and the
        // same applies on Z.
        int r = AREA + 16;
        return level.isLoaded(p.offset(-r, 0, -r))
                && level.isLoaded(p.offset(r, 0, -r))
                && level.isLoaded(p.offset(-r, 0, r))
                && level.isLoaded(p.offset(r, 0, r));
    }

    /** Seed-derived point 180–320 blocks from world spawn in a seed-derived direction, fixed per world. */
    private static BlockPos seedLocation(ServerLevel level) {
        // A new Random built from the same value gives the same angle and radius on every call for
        // a given world.
        Random random = new Random(level.getSeed() ^ 0x4B414D50L); // "KAMP" mixed into the seed — fixed per world
        double angle = random.nextDouble() * Math.PI * 2.0;
        // nextInt(140) yields 0 to 139, so the radius runs from 180 to 319. MAX_FAR_DISTANCE
        // itself is never reached.
        int radius = MIN_FAR_DISTANCE + random.nextInt(MAX_FAR_DISTANCE - MIN_FAR_DISTANCE);
        BlockPos spawn = Compat.spawnPoint(level);
        return new BlockPos(
                spawn.getX() + (int) (Math.cos(angle) * radius),
                0,
                spawn.getZ() + (int) (Math.sin(angle) * radius)
        );
    }

    /* ------------------------------------------------------------------ */
    /*  Find the camp location                                              */
    /* ------------------------------------------------------------------ */

    private static BlockPos findSuitableSpot(ServerLevel level, BlockPos seedPoint) {
        // The loose pass never returns null, so this method always yields a position.
        BlockPos good = search(level, seedPoint, true);
        return good != null ? good : search(level, seedPoint, false);
    }

    /**
     * Is this dry/flat spot also a fitting place for a camp? It must lie between just below
     * sea level and 45 blocks above it, and not in an ocean, river, beach, mountain, swamp,
     * mangrove swamp, mushroom fields or stony shore biome.
     */
    private static boolean sensiblePlace(ServerLevel level, int x, int y, int z) {
        int sea = level.getSeaLevel();
        // With sea level 63, only y from 62 to 108 is accepted.
        if (y < sea - 1 || y > sea + 45) {
            return false;
        }
        // Noise biome coordinates are in quarter blocks; the shift by 2 floors to the 4-block
        // cell, negative values included.
        Holder<Biome> biome = level.getUncachedNoiseBiome(x >> 2, y >> 2, z >> 2);
        return !biome.is(BiomeTags.IS_OCEAN) && !biome.is(BiomeTags.IS_DEEP_OCEAN)
                && !biome.is(BiomeTags.IS_RIVER) && !biome.is(BiomeTags.IS_BEACH)
                && !biome.is(BiomeTags.IS_MOUNTAIN) && !biome.is(Biomes.SWAMP)
                && !biome.is(Biomes.MANGROVE_SWAMP) && !biome.is(Biomes.MUSHROOM_FIELDS)
                && !biome.is(Biomes.STONY_SHORE);
    }

    /**
     * Rings of increasing radius around the seed point: the strict pass also requires a sensible
     * place with level surroundings and returns null if nothing fits; the loose pass falls back to
     * the seed point.
     */
    private static BlockPos search(ServerLevel level, BlockPos seedPoint, boolean strict) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState noise = level.getChunkSource().randomState();
        // Corners at ±4 test a 9x9 footprint, which is wider than the 7x7 area cleared around the
        // campfire.
        int half = 4;

        // The strict pass scans out to radius 96 (13 rings); the loose pass scans only to 64 (9
        // rings).
        for (int r = 0; r <= (strict ? SEARCH_RADIUS + SEARCH_STEP * 4 : SEARCH_RADIUS); r += SEARCH_STEP) {
            // Sample counts per ring: r=0 gives 1, r=8 gives 10, r=64 gives 24 and r=96 gives 32.
            int points = r == 0 ? 1 : 8 + r / 4;
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0) * i / points;
                int x = seedPoint.getX() + (int) Math.round(Math.cos(angle) * r);
                int z = seedPoint.getZ() + (int) Math.round(Math.sin(angle) * r);
                // Heights come from the chunk generator, so spots can be tested before their
                // chunks exist.
                int y = dryGround(generator, noise, level, x, z);
                if (y == NONE) {
                    continue;
                }
                boolean flat = true;
                for (int[] offset : new int[][]{{-half, -half}, {half, -half}, {-half, half}, {half, half}}) {
                    int cornerY = dryGround(generator, noise, level, x + offset[0], z + offset[1]);
                    // Every corner must be dry and within 2 blocks of the center height.
                    if (cornerY == NONE || Math.abs(cornerY - y) > MAX_SLOPE) {
                        flat = false;
                        break;
                    }
                }
                // The strict pass also checks the biome and height, and a ring of radius 9 around the spot.
                if (flat && strict) {
                    flat = Camp.sensiblePlace(level, x, y, z);
                    for (int j = 0; flat && j < 8; j++) {
                        double ringAngle = 2.0 * Math.PI * j / 8.0;
                        int ringY = dryGround(generator, noise, level,
                                x + (int) Math.round(Math.cos(ringAngle) * 9),
                                z + (int) Math.round(Math.sin(ringAngle) * 9));
                        // The outer ring at radius 9 allows up to 5 blocks of height difference.
                        if (ringY == NONE || Math.abs(ringY - y) > 5) {
                            flat = false;
                        }
                    }
                }
                if (flat) {
                    return new BlockPos(x, y, z);
                }
            }
        }
        // The warning is logged only when the loose pass also finds nothing.
        if (!strict) {
            Araz.LOGGER.warn("No dry and flat spot found for the camp; using the seed point.");
        }
        if (strict) {
            return null;
        }
        // This fallback uses the ocean-floor height, which may lie under water.
        return new BlockPos(seedPoint.getX(),
                generator.getBaseHeight(seedPoint.getX(), seedPoint.getZ(), Heightmap.Types.OCEAN_FLOOR_WG, level, noise),
                seedPoint.getZ());
    }

    /**
     * Generated ground height at this column, or {@link #NONE} when the world surface lies above
     * the ocean floor, i.e. the ground is under water.
     */
    private static int dryGround(ChunkGenerator generator, RandomState noise, ServerLevel level, int x, int z) {
        int ground = generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, noise);
        int surface = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, noise);
        // A surface above the ground means fluid covers it. For example, ground 58 with surface 63
        // gives NONE.
        return surface > ground ? NONE : ground;
    }

    /* ------------------------------------------------------------------ */
    /*  Build camp                                                          */
    /* ------------------------------------------------------------------ */

    private static BlockPos build(ServerLevel level, BlockPos estimate) {
        // The estimate came from generator heights. Here it is re-measured against placed blocks,
        // first at the column, then nearby, then from the raw heightmap.
        BlockPos center = realGround(level, estimate.getX(), estimate.getZ());
        if (center == null) {
            center = nearbyDryGround(level, estimate);
        }
        if (center == null) {
            center = new BlockPos(estimate.getX(),
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, estimate.getX(), estimate.getZ()),
                    estimate.getZ());
        }
        // Seeded from the world seed and the center. Random draws here depend on which pieces
        // found room, so reordering calls or placements changes the results.
        Random random = new Random(level.getSeed() ^ center.asLong());

        // This must run before placement, so that surface() finds air where plants stood.
        clearArea(level, center);

        // An unlit soul campfire marks the center.
        level.setBlock(center, Blocks.SOUL_CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false), Block.UPDATE_ALL);

        BlockPos chest = surface(level, center.offset(-1, 0, -2));
        if (chest != null) {
            level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(chest) instanceof Container container) {
                // Fixed slots 2, 4, 5 and 8 are used. The chest is skipped when no surface is
                // found.
                container.setItem(2, new ItemStack(Araz.CORRUPTED_RECORD, 3));
                container.setItem(4, new ItemStack(Araz.OBSERVATION_LOG));
                container.setItem(5, new ItemStack(Items.BONE, 2 + random.nextInt(3)));
                container.setItem(8, new ItemStack(Items.SOUL_TORCH, 1 + random.nextInt(2)));
            }
        }

        // Straw beds facing the fire where there is room and ground for the head;
        // otherwise a white or light gray carpet.
        int[][] beds = {{-2, -2}, {2, -2}, {-2, 2}, {2, 2}};
        for (int[] bedOffset : beds) {
            BlockPos p = surface(level, center.offset(bedOffset[0], 0, bedOffset[1]));
            if (p != null) {
                // For the diagonal offsets |x| equals |z|, so the X branch wins and every bed
                // faces east or west. For example, (2,-2) faces WEST with its head at (1,-2).
                Direction toFire = Math.abs(bedOffset[0]) >= Math.abs(bedOffset[1])
                        ? (bedOffset[0] > 0 ? Direction.WEST : Direction.EAST)
                        : (bedOffset[1] > 0 ? Direction.NORTH : Direction.SOUTH);
                BlockPos head = p.relative(toFire);
                // The head needs air above sound ground; otherwise only the foot cell gets a
                // carpet.
                if (level.getBlockState(head).isAir() && soundGround(level.getBlockState(head.below()))) {
                    BlockState bed = Blocks.STRAW_BED.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, toFire);
                    level.setBlock(p, bed.setValue(BlockStateProperties.BED_PART, BedPart.FOOT), Block.UPDATE_ALL);
                    level.setBlock(head, bed.setValue(BlockStateProperties.BED_PART, BedPart.HEAD), Block.UPDATE_ALL);
                } else {
                    level.setBlock(p, (random.nextBoolean() ? Blocks.CARPET.white() : Blocks.CARPET.lightGray()).defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }

        placeTent(level, center, random);

        // Two signs with translated text.
        sign(level, surface(level, center.offset(0, 0, -3)), random.nextInt(16), "araz.kamp.tabela.1");
        sign(level, surface(level, center.offset(3, 0, 1)), random.nextInt(16), "araz.kamp.tabela.2");

        // A skull and a cobweb as decoration.
        BlockPos skull = surface(level, center.offset(-3, 0, 1));
        if (skull != null) {
            level.setBlock(skull, Blocks.SKELETON_SKULL.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos cobweb = surface(level, center.offset(1, 0, 3));
        if (cobweb != null) {
            level.setBlock(cobweb, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
        }

        Araz.LOGGER.info("Abandoned camp built: {} {} {}",
                center.getX(), center.getY(), center.getZ());
        return center;
    }

    /** Biomes with their own tent templates; any other biome uses the forest tents. */
    private static final Set<String> TENT_BIOMES = Set.of(
            "bamboo_jungle", "birch_forest", "cherry_grove", "dappled_forest",
            "flower_forest", "forest", "meadow", "old_growth_birch_forest",
            "old_growth_pine_taiga", "old_growth_spruce_taiga", "pale_garden",
            "savanna", "snowy_taiga", "sparse_jungle", "swamp", "taiga",
            "windswept_forest", "wooded_badlands");

    /**
     * Places one of ten tent templates for the camp's biome behind the campfire. The tent volume
     * is cleared of trees, plants and solid blocks first, and gaps below it are filled with coarse dirt.
     */
    private static void placeTent(ServerLevel level, BlockPos center, Random random) {
        // Only the key path is compared, so the namespace is ignored. An unregistered biome falls
        // back to "forest".
        String biome = level.getBiome(center)
                .unwrapKey().map(k -> k.identifier().getPath()).orElse("forest");
        if (!TENT_BIOMES.contains(biome)) {
            biome = "forest";
        }
        Identifier id = Identifier.withDefaultNamespace("abandoned_camp/tent/"
                + biome + "/tent_" + biome + "_" + (1 + random.nextInt(10)));
        Optional<StructureTemplate> template = level.getStructureTemplateManager().get(id);
        // When the template is missing, no tent is placed and nothing is reported.
        if (template.isEmpty()) {
            return;
        }
        Vec3i size = template.get().getSize();
        // Centered on X, placed behind the campfire along -Z.
        BlockPos origin = center.offset(-size.getX() / 2, 0, -5 - size.getZ());

        for (int dx = 0; dx < size.getX(); dx++) {
            for (int dz = 0; dz < size.getZ(); dz++) {
                // Clear trees, plants and solid blocks in the tent volume.
                for (int dy = 0; dy <= size.getY() + 4; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    BlockState s = level.getBlockState(p);
                    if (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                            || (!s.isAir() && s.canBeReplaced()) || (dy <= size.getY() && Compat.isSolid(s))) {
                        // UPDATE_CLIENTS sends the change to clients without notifying neighbours,
                        // unlike the UPDATE_ALL used in clearArea.
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
                // Leveling: fill air, plants, leaves and fluids below the tent with dirt.
                for (int dy = -1; dy >= -3; dy--) {
                    BlockPos below = origin.offset(dx, dy, dz);
                    BlockState ts = level.getBlockState(below);
                    if (ts.isAir() || ts.canBeReplaced() || ts.is(BlockTags.LEAVES) || !ts.getFluidState().isEmpty()) {
                        level.setBlock(below, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // Uses the level's random rather than the seeded one, so template processing is not tied
        // to the seed.
        template.get().placeInWorld(level, origin, origin,
                new StructurePlaceSettings().addProcessor(JigsawReplacementProcessor.INSTANCE),
                level.getRandom(), Block.UPDATE_CLIENTS);
    }

    /** Solid, dry ground that is not part of a tree. */
    private static boolean soundGround(BlockState s) {
        return Compat.isSolid(s) && s.getFluidState().isEmpty()
                && !s.is(BlockTags.LEAVES) && !s.is(BlockTags.LOGS);
    }

    /**
     * The position above the first sound ground within 48 blocks below the surface at this
     * column; null if water or nothing suitable is found.
     */
    private static BlockPos realGround(ServerLevel level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // At most 48 steps, stopping at the world bottom. The first fluid found gives null even
        // when ground lies deeper.
        for (int i = 0; i < 48 && y > Compat.bottomY(level); i++, y--) {
            BlockState under = level.getBlockState(new BlockPos(x, y - 1, z));
            if (!under.getFluidState().isEmpty()) {
                return null; // water: the center won't be placed on it.
            }
            if (soundGround(under)) {
                return new BlockPos(x, y, z);
            }
        }
        return null;
    }

    /** Searches square rings of growing radius around the point for real ground. */
    private static BlockPos nearbyDryGround(ServerLevel level, BlockPos p) {
        // Only perimeter cells are checked: radius 4 has 8 and radius 16 has 32. The first hit in
        // dx, then dz order wins, not the nearest one.
        for (int radius = 4; radius <= 16; radius += 4) {
            for (int dx = -radius; dx <= radius; dx += 4) {
                for (int dz = -radius; dz <= radius; dz += 4) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    BlockPos groundPos = realGround(level, p.getX() + dx, p.getZ() + dz);
                    if (groundPos != null) {
                        return groundPos;
                    }
                }
            }
        }
        return null;
    }

    /** Clears trees and plants around the center and fills gaps under it with coarse dirt. */
    private static void clearArea(ServerLevel level, BlockPos center) {
        for (int dx = -AREA; dx <= AREA; dx++) {
            for (int dz = -AREA; dz <= AREA; dz++) {
                // Logs and leaves are cleared up to 16 above to remove overhanging trees.
                // Replaceable plants are cleared only up to 3.
                for (int dy = 0; dy <= 16; dy++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    BlockState s = level.getBlockState(p);
                    if (s.is(BlockTags.LOGS) || s.is(BlockTags.LEAVES)
                            || (dy <= AREA && !s.isAir() && s.canBeReplaced())) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
                // Fill air, plants and leaves under the camp with coarse dirt.
                BlockPos base = center.offset(dx, -1, dz);
                BlockState ts = level.getBlockState(base);
                if (ts.isAir() || ts.canBeReplaced() || ts.is(BlockTags.LEAVES)) {
                    level.setBlock(base, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /** Finds an air block on sound ground from two above to three below the point. */
    private static BlockPos surface(ServerLevel level, BlockPos p) {
        // The scan runs top-down, so the highest fitting cell wins.
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos candidate = p.above(dy);
            if (level.getBlockState(candidate).isAir() && soundGround(level.getBlockState(candidate.below()))) {
                return candidate;
            }
        }
        return null;
    }

    private static void sign(ServerLevel level, BlockPos p, int rotation, String key) {
        // A null position means surface() found no room, and the sign is skipped.
        if (p == null) {
            return;
        }
        level.setBlock(p, Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION, rotation), Block.UPDATE_ALL);
        if (level.getBlockEntity(p) instanceof SignBlockEntity sign) {
            Compat.writeSign(sign, Component.empty(), Component.translatable(key));
        }
    }
}
