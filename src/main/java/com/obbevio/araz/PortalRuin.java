package com.obbevio.araz;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * THE PORTAL RUIN.
 *
 * <p>A buried hall at a spot derived from the world seed, built the first
 * time a player comes near. A corridor runs +Z from the hall to an exit
 * room, and a ladder shaft climbs from there to the surface. Entering the
 * hall for the first time starts the chase; later visits on a new day
 * start a return chase. At night the ruin may occasionally stir.
 */
public final class PortalRuin {

    /** The hall's floor height. */
    private static final int Y = 20;

    /** Range of the ruin's distance from the world origin. */
    private static final int MIN_FAR_DISTANCE = 600;
    private static final int MAX_FAR_DISTANCE = 1400;

    /** How close a player must be before the ruin is built or reacts. */
    private static final double BUILD_DISTANCE = 80.0D;

    /** Half-width and height of the hall used for the arrival check. */
    private static final int HALL_HALF = 8;
    private static final int HALL_HEIGHT = 8;

    /** Stirring: ticks left, and the earliest game time for the next one. */
    private static int stirRemaining;
    /**
     * These are static, so the whole server shares them; reset() must clear them when the world
     * changes.
     */
    private static long nextStir;

    private PortalRuin() {}

    /**
     * Where the ruin stands — a pure function of the world seed.
     */
    public static BlockPos location(ServerLevel level) {
        // The same seed always gives the same spot. The radius is 600 to 1399 blocks; angle 0 with
        // radius 1000 gives (1000, 20, 0). The int cast truncates toward zero.
        Random r = new Random(level.getSeed() ^ 0x4172617AL); // "Araz"
        double angle = r.nextDouble() * Math.PI * 2.0D;
        // nextInt excludes its bound, so the radius never reaches MAX_FAR_DISTANCE.
        int radius = MIN_FAR_DISTANCE + r.nextInt(MAX_FAR_DISTANCE - MIN_FAR_DISTANCE);
        return new BlockPos((int) (Math.cos(angle) * radius),
                Y, (int) (Math.sin(angle) * radius));
    }

    /**
     * Per player: builds the ruin on first approach, delivers the essence,
     * plays ambience near the hall and handles arrival and return visits.
     */
    public static void tickPlayer(ServerLevel level, ServerPlayer player) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        BlockPos center = location(level);
        // The player's own Y is used, so only horizontal distance counts; a player far below or
        // above is still within range.
        double distance = Math.sqrt(player.distanceToSqr(center.getX() + 0.5D, player.getY(),
                center.getZ() + 0.5D));
        if (distance > BUILD_DISTANCE) {
            return;
        }

        ArazTracker tracker = ArazTracker.get(level.getServer());
        // Building waits until the centre's chunk is loaded and is retried on later calls until
        // then. markRuinBuilt follows, so the build happens only once.
        if (!tracker.ruinBuilt() && level.isLoaded(center)) {
            build(level, center);
            tracker.markRuinBuilt();
            // Both hall-chest fillers, procedural and template, put an Essence of Araz in slot 5,
            // so the delivery below is skipped for a ruin built here.
            tracker.markRuinEssence(); // the freshly filled hall chest already holds the essence
        }
        // Delivers the essence when the tracker lists the ruin as built but without it. This is
        // retried until the chest's chunk is loaded.
        if (tracker.ruinBuilt() && !tracker.ruinEssenceGiven()) {
            BlockPos chest = center.offset(4, 0, -3); // the hall chest
            if (level.isLoaded(chest)) {
                putEssenceInChest(level, chest);
                tracker.markRuinEssence();
            }
        }
        // Murmurs around the hall when the player is close.
        if (distance <= 26.0D && level.getRandom().nextFloat() < 0.10F) {
            // Within 26 blocks, about one call in ten plays a sound on an 8-block ring around the
            // centre, two blocks above the floor.
            double a = level.getRandom().nextDouble() * Math.PI * 2.0D;
            level.playSound(null, center.getX() + Math.cos(a) * 8.0D, center.getY() + 2.0D,
                    center.getZ() + Math.sin(a) * 8.0D,
                    level.getRandom().nextBoolean() ? Araz.MURMUR_SOUND : Araz.WEIRD_CAVE_SOUND,
                    SoundSource.AMBIENT, 0.8F, 0.55F + level.getRandom().nextFloat() * 0.2F);
        }

        // Arrival: the first time a player is inside the shell.
        BlockPos feet = player.blockPosition();
        // The area is 17 × 17 (x and z within ±8), from the floor up to y + 7. Creative players
        // never count as inside.
        boolean inside = Math.abs(feet.getX() - center.getX()) <= HALL_HALF
                && Math.abs(feet.getZ() - center.getZ()) <= HALL_HALF
                && feet.getY() >= center.getY() && feet.getY() < center.getY() + HALL_HEIGHT
                && !player.isCreative();
        // The day is stored before arrive() runs because the return-visit check below runs in this
        // same call, and reachedRuin is already true by then; the stored day keeps the first
        // arrival from also counting as a return visit.
        if (inside && !tracker.reachedRuin(player.getUUID())) {
            tracker.markRuinArrival(player.getUUID());
            // Record today so the return visit doesn't trigger on the same day.
            tracker.writeCustomCounter(player.getUUID(), "_kalinti_gun",
                    (int) (Compat.dayTime(level) / 24000L));
            arrive(level, player, center);
        }

        // A banished player coming back to the hall.
        if (inside && tracker.isBanished(player.getUUID())) {
            // The grant is attempted on every call while a banished player stands inside.
            Araz.grantAdvancement(player, Araz.id("surgun_donus"), "dondun");
        }

        // Return visits: at most once per in-game day, and not during a chase.
        if (inside && tracker.reachedRuin(player.getUUID()) && !Chase.isActive(player.getUUID())) {
            int day = (int) (Compat.dayTime(level) / 24000L);
            UUID id = player.getUUID();
            // The day number is dayTime / 24000; for example, dayTime 50000 is day 2. A visit
            // counts only when the stored day differs from today.
            boolean seenToday = tracker.hasCustom(id, "_kalinti_gun")
                    && tracker.withPrefix(id, "_kalinti_gun")
                            .getOrDefault("_kalinti_gun", -1) == day;
            if (!seenToday) {
                tracker.writeCustomCounter(id, "_kalinti_gun", day);
                // The return counter is 1 on the first return and rises by one for each day with a
                // visit.
                int visit = tracker.withPrefix(id, "_kalinti_donus")
                        .getOrDefault("_kalinti_donus", 0) + 1;
                tracker.writeCustomCounter(id, "_kalinti_donus", visit);
                Chase.beginReturn(player, visit);
            }
        }
    }

    /**
     * Stirs the ruin right now.
     */
    static void stirNow(ServerLevel level) {
        // Starts a 100-tick stirring without touching nextStir, so the next random stirring keeps
        // its old timing.
        stirRemaining = 100;
        BlockPos m = location(level);
        level.playSound(null, m.getX() + 0.5D, m.getY() + 2.0D, m.getZ() - 5.5D,
                Araz.GLITCH_SOUND, SoundSource.AMBIENT, 1.0F, 0.5F);
    }

    /** World change: clear the stirring state and the test origin. */
    static void reset() {
        stirRemaining = 0;
        nextStir = 0L;
        testOrigin = null;
    }

    /** Overworld tick: hidden-room hints and the occasional night-time stirring. */
    public static void tickLevel(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        // Hidden-room hints run every 40 ticks, even while a stirring is running.
        if (level.getGameTime() % 40L == 0L) {
            tickHiddenRooms(level);
        }
        if (stirRemaining > 0) {
            stirRemaining--;
            BlockPos m = location(level);
            if (stirRemaining % 2 == 0) {
                // PORTAL is used when stirRemaining is a multiple of 4, REVERSE_PORTAL on the
                // other even ticks. Z - 5.5 is the centre of the back-wall frame at z offset -6.
                level.sendParticles(stirRemaining % 4 == 0 ? ParticleTypes.PORTAL : ParticleTypes.REVERSE_PORTAL,
                        m.getX() + 0.5D, m.getY() + 2.5D, m.getZ() - 5.5D,
                        6, 1.2D, 1.4D, 0.3D, 0.05D);
            }
            // Starting from stirNow's 100, this plays at 75, 50, 25 and 0, four times in all.
            if (stirRemaining % 25 == 0) {
                level.playSound(null, m.getX() + 0.5D, m.getY() + 2.0D, m.getZ() - 5.5D,
                        Araz.WEIRD_CAVE_SOUND, SoundSource.AMBIENT, 0.9F, 0.45F);
            }
            // No new stirring is rolled while one is running.
            return;
        }
        if (level.getGameTime() % 20L != 0L || level.getGameTime() < nextStir) {
            return;
        }
        // Night only, small chance per roll.
        long timeOfDay = Compat.dayTime(level) % 24000L;
        // Night here is day time 13000 to 23000, both ends included.
        if (timeOfDay < 13000L || timeOfDay > 23000L) {
            return;
        }
        ArazTracker tracker = ArazTracker.get(level.getServer());
        if (!tracker.ruinBuilt()) {
            return; // no ruin, nothing to stir
        }
        BlockPos m = location(level);
        boolean nearAPlayer = false;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(m.getX() + 0.5D, m.getY(), m.getZ() + 0.5D) < 48.0D * 48.0D) {
                nearAPlayer = true;
                break;
            }
        }
        // With a player within 48 blocks, the ruin's chunk loaded and night, each roll succeeds 3%
        // of the time.
        if (!nearAPlayer || !level.isLoaded(m)
                || level.getRandom().nextFloat() >= 0.03F) {
            return;
        }
        // A stirring lasts 80 to 139 ticks.
        stirRemaining = 80 + level.getRandom().nextInt(60);
        // 6000 ticks is 5 minutes at 20 ticks per second; the whole gap runs from 6000 to 17999
        // ticks.
        nextStir = level.getGameTime() + 6000L + level.getRandom().nextInt(12000); // ≥5 min between
        level.playSound(null, m.getX() + 0.5D, m.getY() + 2.0D, m.getZ() - 5.5D,
                Araz.GLITCH_SOUND, SoundSource.AMBIENT, 1.0F, 0.5F);
        level.playSound(null, m.getX() + 0.5D, m.getY() + 2.0D, m.getZ() - 5.5D,
                Araz.MURMUR_SOUND, SoundSource.AMBIENT, 1.0F, 0.4F);
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(m.getX() + 0.5D, m.getY(), m.getZ() + 0.5D) < 48.0D * 48.0D) {
                p.sendSystemMessage(Component.translatable("araz.kalinti.kipirti").withStyle(
                        ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            }
        }
    }

    /**
     * The first arrival in the hall: sounds, messages, the advancement,
     * and the chase begins.
     */
    private static void arrive(ServerLevel level, ServerPlayer player, BlockPos center) {
        level.playSound(null, center, Araz.STARE_SOUND, SoundSource.AMBIENT, 1.2F, 0.55F);
        level.playSound(null, center, Araz.GLITCH_SOUND, SoundSource.AMBIENT, 0.9F, 0.7F);

        player.sendSystemMessage(Component.empty());
        player.sendSystemMessage(Component.translatable("araz.kalinti.vardin").withStyle(
                ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        player.sendSystemMessage(Component.translatable("araz.kalinti.bolum1").withStyle(
                ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.translatable("araz.kalinti.devam").withStyle(
                ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        Araz.grantAdvancement(player, Araz.id("kalinti"), "vardin");
        Chase.begin(player);
    }

    /**
     * Builds the ruin: prefers the {@code araz:kalinti_salon} template and
     * falls back to a procedural hall when it is missing. Either way the
     * corridor, exit room and ladder shaft to the surface follow.
     */
    private static void build(ServerLevel level, BlockPos m) {
        // Every random choice in the procedural hall, corridor and shaft draws from this one
        // generator, seeded by world seed and position, so the sequence repeats for the same spot.
        // Adding, removing or reordering a draw shifts every placement after it. The template
        // itself is pasted with the level's random instead.
        Random r = new Random(level.getSeed() ^ m.asLong());
        if (!placeTemplate(level, m, r)) {
            // The fallback hall is a 19 × 19 × 10 box: walls at x and z = ±9, floor at y -1,
            // ceiling at y 8. That leaves air at -8..8 by 0..7, the space HALL_HALF and
            // HALL_HEIGHT describe.
            for (int x = -9; x <= 9; x++) {
                for (int z = -9; z <= 9; z++) {
                    for (int y = -1; y <= 8; y++) {
                        BlockPos p = m.offset(x, y, z);
                        boolean shell = Math.abs(x) == 9 || Math.abs(z) == 9 || y == -1 || y == 8;
                        if (!shell) {
                            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        } else {
                            level.setBlock(p, wall(r), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
            for (int[] sc : new int[][]{{-5, -5}, {5, -5}, {-5, 5}, {5, 5}}) {
                for (int y = 0; y <= 7; y++) {
                    level.setBlock(m.offset(sc[0], y, sc[1]), Blocks.DEEPSLATE_TILES.defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                }
            }
            for (int i = 0; i < 34; i++) {
                // Soul sand replaces floor blocks under x and z in -7..7; repeated draws can hit
                // the same spot.
                BlockPos p = m.offset(r.nextInt(15) - 7, 0, r.nextInt(15) - 7);
                level.setBlock(p.below(), Blocks.SOUL_SAND.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // A broken obsidian portal frame against the back wall.
            int[][] frame = {{-2, 0}, {-1, 0}, {0, 0}, {1, 0}, {2, 0},
                    {-2, 1}, {2, 1}, {-2, 2}, {2, 2}, {-2, 3}, {2, 3},
                    {-2, 4}, {-1, 4}, {0, 4}, {1, 4}, {2, 4}};
            // The 16 frame positions minus these 4 leave 12 blocks, each one crying obsidian with
            // chance 1 in 6.
            Set<String> missing = Set.of("2,2", "-2,3", "1,4", "-1,4"); // torn, not whole
            for (int[] c : frame) {
                if (missing.contains(c[0] + "," + c[1])) {
                    continue;
                }
                level.setBlock(m.offset(c[0], c[1], -6),
                        r.nextInt(6) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
            }
            for (int i = 0; i < 5; i++) {
                // Rubble goes at y 0 in front of the frame, at x -2..2 and z -5 or -4.
                BlockPos p = m.offset(r.nextInt(5) - 2, 0, -5 + r.nextInt(2));
                level.setBlock(p, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Otherworldly stone around the frame, thinning out with distance.
            for (int x = -8; x <= 8; x++) {
                for (int y = -1; y <= 7; y++) {
                    for (int z = -9; z <= -3; z++) {
                        BlockPos p = m.offset(x, y, z);
                        double d = Math.sqrt((double) x * x + (y - 2.0D) * (y - 2.0D)
                                + (z + 6.0D) * (z + 6.0D) * 2.0D);
                        // Only blocks already placed are replaced, so the hall's air stays open. Z
                        // counts double in d, which keeps the patch flat against the back wall. At
                        // x = 3, y = 2, z = -6, d = 3, and the block changes with chance 1 - 3/7.5
                        // = 0.6. Beyond d = 6.5 nothing changes.
                        if (level.getBlockState(p).isAir() || d > 6.5D || r.nextDouble() > 1.0D - (d / 7.5D)) {
                            continue;
                        }
                        BlockState here = level.getBlockState(p);
                        // The frame and the rubble in front of it keep their obsidian.
                        if (!here.is(Blocks.OBSIDIAN) && !here.is(Blocks.CRYING_OBSIDIAN)) {
                            level.setBlock(p, otherworld(r), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
            // Skulls on solid floor.
            for (int i = 0; i < 6; i++) {
                BlockPos p = m.offset(r.nextInt(15) - 7, 0, r.nextInt(13) - 6);
                // A skull needs air above a floor block that renders solid. Failed tries are not
                // repeated, so fewer than six may appear.
                if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolidRender()) {
                    level.setBlock(p, Blocks.SKELETON_SKULL.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            // Cobwebs, only in air.
            for (int i = 0; i < 9; i++) {
                BlockPos p = m.offset(r.nextInt(17) - 8, r.nextInt(4), r.nextInt(17) - 8);
                if (level.getBlockState(p).isAir()) {
                    level.setBlock(p, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            // Soul torches on the side walls (only where they can hang).
            placeTorch(level, m.offset(-8, 3, -8), Direction.EAST);
            placeTorch(level, m.offset(8, 3, -8), Direction.WEST);
            placeTorch(level, m.offset(-8, 3, 6), Direction.EAST);
            placeTorch(level, m.offset(8, 3, 6), Direction.WEST);
            // The hall chest.
            fillHallChest(level, m.offset(4, 0, -3), r);
            // The hidden archive and cell.
            buildHiddenRooms(level, m, r);
        }
        // Corridor running +Z from the hall to the exit room.
        for (int z = HALL_HALF + 1; z <= HALL_HALF + 44; z++) {
            // The first slice is at z = HALL_HALF + 1 = 9, the procedural hall's wall, so carving
            // it opens the doorway. The corridor spans z 9..52, with a walkable inside at x -1..1,
            // y 0..3.
            for (int x = -2; x <= 2; x++) {
                for (int y = -1; y <= 4; y++) {
                    BlockPos p = m.offset(x, y, z);
                    boolean shell = Math.abs(x) == 2 || y == -1 || y == 4;
                    if (!shell) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    } else {
                        level.setBlock(p, wall(r), Block.UPDATE_CLIENTS);
                    }
                }
            }
            // Torches go at z 9, 18, 27, 36 and 45. Multiples of 18 hang on the west wall facing
            // east; the rest hang on the east wall facing west.
            if (z % 9 == 0) {
                placeTorch(level, m.offset(z % (9 * 2) == 0 ? -1 : 1, 2, z),
                        z % (9 * 2) == 0 ? Direction.EAST : Direction.WEST);
            }
            if (r.nextInt(9) == 0) {
                // In about one slice in nine, rubble sits on the walkway at y 0.
                level.setBlock(m.offset(r.nextInt(3) - 1, 0, z), Blocks.COBBLED_DEEPSLATE.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
            }
        }
        // The exit room at the corridor's end.
        for (int x = -2; x <= 2; x++) {
            // The room spans z 53..57. It has no face at z = 53, so it stays open to the corridor;
            // the far face is z = 57.
            for (int z = HALL_HALF + 45; z <= HALL_HALF + 49; z++) {
                for (int y = -1; y <= 4; y++) {
                    BlockPos p = m.offset(x, y, z);
                    boolean shell = Math.abs(x) == 2 || z == HALL_HALF + 49 || y == -1 || y == 4;
                    level.setBlock(p, shell ? wall(r) : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Ladder shaft from the exit room up to the surface.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, m.getX(), m.getZ() + HALL_HALF + 47);
        // The shaft column at x 0, z + 55 lies inside the exit room, whose inside is z 53..56. The
        // brick at z + 56 backs each ladder, because a ladder facing north hangs on the block to
        // its south.
        for (int y = m.getY(); y <= surfaceY; y++) {
            BlockPos p = new BlockPos(m.getX(), y, m.getZ() + HALL_HALF + 47);
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(p.offset(0, 0, 1), Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
            level.setBlock(p, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH),
                    Block.UPDATE_CLIENTS);
        }
        // A ring of cobblestone walls around the shaft's mouth.
        BlockPos mouth = new BlockPos(m.getX(), surfaceY, m.getZ() + HALL_HALF + 47);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue; // the shaft itself stays open
                }
                BlockPos p = mouth.offset(dx, 0, dz);
                // Only on free ground with something solid beneath.
                if (level.getBlockState(p).canBeReplaced()
                        && !level.getBlockState(p.below()).canBeReplaced()) {
                    // One wall in three is plain cobblestone and the rest are mossy. Unlike the
                    // carving, UPDATE_ALL here also notifies neighbours.
                    level.setBlock(p, r.nextInt(3) == 0
                            ? Blocks.COBBLESTONE_WALL.defaultBlockState()
                            : Blocks.MOSSY_COBBLESTONE_WALL.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        Araz.LOGGER.info("Portal ruin built: {} {} {} (corridor +Z, shaft y{})",
                m.getX(), m.getY(), m.getZ(), surfaceY);
    }

    /** Fills the hall chest, placing a chest first if none is there. */
    private static void fillHallChest(ServerLevel level, BlockPos chest, Random r) {
        // A chest is placed only when no container stands here, and it replaces whatever block was
        // at the spot.
        if (!(level.getBlockEntity(chest) instanceof Container)) {
            level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (level.getBlockEntity(chest) instanceof Container container) {
            container.setItem(0, new ItemStack(Araz.CORRUPTED_RECORD, 2));
            ItemStack totem = new ItemStack(Items.TOTEM_OF_UNDYING);
            // The totem is enchanted only if araz_gecirmez is in the registry; otherwise it stays
            // plain. Slots 0, 2, 4, 5 and 7 are overwritten, with 3..6 bones and 2..4 soul
            // torches.
            level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .get(ResourceKey.create(Registries.ENCHANTMENT, Araz.id("araz_gecirmez")))
                    .ifPresent(enchantment -> totem.enchant(enchantment, 1));
            container.setItem(2, totem);
            container.setItem(4, new ItemStack(Items.BONE, 3 + r.nextInt(4)));
            container.setItem(5, new ItemStack(Araz.ESSENCE_OF_ARAZ));
            container.setItem(7, new ItemStack(Items.SOUL_TORCH, 2 + r.nextInt(3)));
        }
    }

    /** Offset of the template's origin from the hall centre. */
    private static final int[] TEMPLATE_ORIGIN = {-21, -12, -12};

    /**
     * Pastes the {@code araz:kalinti_salon} template and fills its chests.
     * Returns {@code false} without placing anything when the template is
     * absent — the caller then builds the hall procedurally.
     */
    private static boolean placeTemplate(ServerLevel level, BlockPos m, Random r) {
        Optional<StructureTemplate> template = level.getStructureTemplateManager().get(Araz.id("kalinti_salon"));
        if (template.isEmpty()) {
            Araz.LOGGER.warn("Portal ruin template araz:kalinti_salon not found — building the hall by hand.");
            return false;
        }
        // The template's corner sits at a fixed offset from the hall centre, and the chest offsets
        // below assume it. A centre of (1000, 20, 0) puts the corner at (979, 8, -12).
        BlockPos origin = m.offset(TEMPLATE_ORIGIN[0], TEMPLATE_ORIGIN[1], TEMPLATE_ORIGIN[2]);
        // Default settings mean no rotation or mirroring, which the chest offsets rely on.
        template.get().placeInWorld(level, origin, origin, new StructurePlaceSettings(),
                level.getRandom(), Block.UPDATE_CLIENTS);
        fillHallChest(level, m.offset(4, 0, -3), r);
        fillChest(level, m.offset(-14, 0, -3),
                new ItemStack(Araz.CORRUPTED_RECORD),
                new ItemStack(Araz.RATTLE_POUCH, 3),
                new ItemStack(Items.CANDLE, 2));
        fillChest(level, m.offset(2, -11, -11),
                new ItemStack(Araz.ESSENCE_OF_ARAZ),
                new ItemStack(Araz.CORRUPTED_RECORD),
                new ItemStack(Araz.DARKENED_TOTEM));
        // The remaining chests roll vanilla loot tables on first opening.
        setLoot(level, m.offset(-12, 0, -3), "chests/stronghold_library");
        setLoot(level, m.offset(1, -11, -2), "chests/ancient_city");
        setLoot(level, m.offset(14, 0, -2), "chests/ancient_city");
        setLoot(level, m.offset(16, 0, 0), "chests/simple_dungeon");
        setLoot(level, m.offset(12, 0, 0), "chests/stronghold_corridor");
        return true;
    }

    /** Sets the chest at {@code pos} to roll {@code table} on first opening. */
    private static void setLoot(ServerLevel level, BlockPos pos, String table) {
        // The table is rolled when the chest is first opened, not now.
        RandomizableContainer.setBlockEntityLootTable(level, level.getRandom(), pos,
                ResourceKey.create(Registries.LOOT_TABLE, Compat.mc(table)));
    }

    /* Hidden rooms, as offsets from the hall centre: doors and hatch that
       give off ash particles while closed, and the spots whose first visit
       is announced. */
    private static final int[] ARCHIVE_DOOR = {-9, 0, -1};
    private static final int[] CELL_HATCH = {0, -1, -8};
    private static final int[] ARCHIVE_CENTRE = {-15, 0, -1};
    private static final int[] CELL_CENTRE = {0, -11, -6};
    private static final int[] VAULT_DOOR = {9, 0, -1};
    private static final int[] VAULT_CENTRE = {14, 0, -1};

    /** Origin of a ruin built by the test command, if any. */
    private static BlockPos testOrigin;

    /** Fills a box with the ruin's wall blocks on its faces and air inside. */
    private static void carve(ServerLevel level, BlockPos m, Random r, int x0, int x1, int y0, int y1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    boolean shell = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                    level.setBlock(m.offset(x, y, z), shell ? wall(r) : Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** Puts the items into slots 1, 4, 7, …, placing a chest first if none is there. */
    private static void fillChest(ServerLevel level, BlockPos pos, ItemStack... items) {
        if (!(level.getBlockEntity(pos) instanceof Container)) {
            level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (level.getBlockEntity(pos) instanceof Container container) {
            for (int i = 0; i < items.length; i++) {
                // Items go in slots 1, 4, 7 and so on. A 27-slot chest holds at most nine items
                // this way, the last in slot 25.
                container.setItem(i * 3 + 1, items[i]);
            }
        }
    }

    /** The procedural hall's hidden archive (west) and the cell below the hall. */
    private static void buildHiddenRooms(ServerLevel level, BlockPos m, Random r) {
        // Archive.
        carve(level, m, r, -15, -10, -1, 5, -4, 2);
        // The archive's east wall at x -10 is opened at y 0 and 1, so the door at x -9 in the
        // hall's west wall leads through.
        level.setBlock(m.offset(-10, 0, -1), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(m.offset(-10, 1, -1), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        oldDoor(level, m.offset(ARCHIVE_DOOR[0], 0, ARCHIVE_DOOR[2]), Direction.WEST);
        for (int[] c : new int[][]{{-14, -3}, {-14, 1}, {-11, -3}, {-11, 1}}) {
            for (int y = 0; y <= 4; y++) {
                level.setBlock(m.offset(c[0], y, c[1]), Blocks.CHISELED_DEEPSLATE.defaultBlockState(),
                        Block.UPDATE_CLIENTS);
            }
        }
        for (int i = 0; i < 7; i++) {
            // Candles go at x -13..-12, z -2..0; tries that land on an occupied spot are dropped.
            BlockPos p = m.offset(-13 + r.nextInt(2), 0, -2 + r.nextInt(3));
            if (level.getBlockState(p).isAir()) {
                level.setBlock(p, Blocks.CANDLE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        level.setBlock(m.offset(-12, 0, -2), Blocks.SKELETON_SKULL.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(m.offset(-13, 0, 0), Blocks.SKELETON_SKULL.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(m.offset(-11, 3, -1), Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(m.offset(-14, 3, -1), Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
        // When WARDROBE is null, the room gets no wardrobe.
        if (Araz.WARDROBE != null) {
            level.setBlock(m.offset(-14, 0, 0),
                    Araz.WARDROBE.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.EAST),
                    Block.UPDATE_CLIENTS);
        }
        fillChest(level, m.offset(-14, 0, -2),
                new ItemStack(Araz.CORRUPTED_RECORD),
                new ItemStack(Araz.RATTLE_POUCH, 3),
                new ItemStack(Items.CANDLE, 2));

        // Cell, walled in otherworldly stone.
        carve(level, m, r, -3, 3, -11, -7, -9, -3);
        // After carve only the cell's faces are non-air, so this swaps its deepslate shell for
        // otherworldly stone. carve has still drawn wall(r) for those faces.
        for (int x = -3; x <= 3; x++) {
            for (int y = -11; y <= -7; y++) {
                for (int z = -9; z <= -3; z++) {
                    BlockPos p = m.offset(x, y, z);
                    if (!level.getBlockState(p).isAir()) {
                        level.setBlock(p, otherworld(r), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // Ladder from the cell up to the hatch in the hall floor.
        for (int y = -10; y <= -2; y++) {
            // The ladder runs at x 0, z -8, from y -10 to -2. Bricks at z -9 sit on its north
            // side, which a south-facing ladder needs. It ends under the hatch at y -1 in the hall
            // floor.
            BlockPos p = m.offset(0, y, -8);
            level.setBlock(p.north(), Blocks.DEEPSLATE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(p, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH),
                    Block.UPDATE_CLIENTS);
        }
        level.setBlock(m.offset(CELL_HATCH[0], CELL_HATCH[1], CELL_HATCH[2]),
                Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Bars across the cell, with a gap at x = 0 below the top row.
        for (int x = -2; x <= 2; x++) {
            for (int y = -10; y <= -8; y++) {
                // This places 13 bars. The x = 0 column gets a bar only at y -8, leaving a
                // two-block gap at y -10 and -9.
                if (x != 0 || y >= -8) {
                    level.setBlock(m.offset(x, y, -6), Blocks.IRON_BARS.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        for (int i = 0; i < 18; i++) {
            // Soul sand goes on the cell floor at x -2..2, z -5..-4, south of the bars.
            level.setBlock(m.offset(r.nextInt(5) - 2, -11, -5 + r.nextInt(2)), Blocks.SOUL_SAND.defaultBlockState(),
                    Block.UPDATE_CLIENTS);
        }
        level.setBlock(m.offset(-2, -10, -4), Blocks.SKELETON_SKULL.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(m.offset(1, -9, -5), Blocks.COBWEB.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (Araz.WARDROBE != null) {
            level.setBlock(m.offset(-2, -10, -8),
                    Araz.WARDROBE.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH),
                    Block.UPDATE_CLIENTS);
        }
        fillChest(level, m.offset(2, -10, -8),
                new ItemStack(Araz.ESSENCE_OF_ARAZ),
                new ItemStack(Araz.CORRUPTED_RECORD),
                new ItemStack(Araz.DARKENED_TOTEM));
    }

    /** Command: builds a test ruin at the player's feet and moves them inside. */
    public static int buildHereCommand(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        BlockPos m = player.blockPosition();
        buildHere(level, m);
        // The player lands 4 blocks south of the centre facing yaw 180, toward the frame at z -6.
        Compat.teleport(player, level, m.getX() + 0.5D, m.getY(), m.getZ() + 4.5D, 180.0F, 0.0F);
        source.sendSuccess(() -> Component.literal("\u26ec Test kal\u0131nt\u0131s\u0131 kuruldu: "
                + m.getX() + " " + m.getY() + " " + m.getZ()), false);
        return 1;
    }

    /** Builds a ruin at {@code m} and remembers it for the hidden-room hints. */
    public static void buildHere(ServerLevel level, BlockPos m) {
        build(level, m);
        // testOrigin is recorded after the build, so hints for this copy start on the next 40-tick
        // pass.
        testOrigin = m.immutable();
    }

    private static void tickHiddenRooms(ServerLevel level) {
        if (testOrigin != null) {
            tickHiddenRooms(level, testOrigin);
        }
        // Both the test copy and the real ruin get hints. Discovery keys are per player, not per
        // ruin, so a room found in one is not announced in the other.
        if (ArazTracker.get(level.getServer()).ruinBuilt()) {
            tickHiddenRooms(level, location(level));
        }
    }

    /** Ash hints at closed doors and the hatch, and first-visit lines in the rooms. */
    private static void tickHiddenRooms(ServerLevel level, BlockPos m) {
        for (ServerPlayer p : level.players()) {
            double distSqr = p.distanceToSqr(m.getX() + 0.5D, m.getY(), m.getZ() + 0.5D);
            // 576 is 24 squared, so only players within 24 blocks of the centre in 3D get hints.
            if (distSqr > 576.0D) {
                continue;
            }
            BlockPos door = m.offset(ARCHIVE_DOOR[0], 0, ARCHIVE_DOOR[2]);
            // The hint shows within 8 blocks of the door (distSqr < 64). Ash at x + 1.05 falls on
            // the door's east face, the hall side.
            if (closedDoor(level, door) && p.blockPosition().distSqr(door) < 64.0D) {
                level.sendParticles(ParticleTypes.WHITE_ASH, door.getX() + 1.05D, door.getY() + 1.0D,
                        door.getZ() + 0.5D, 4, 0.05D, 0.6D, 0.3D, 0.003D);
            }
            BlockPos hatch = m.offset(CELL_HATCH[0], CELL_HATCH[1], CELL_HATCH[2]);
            // The hatch gives hints only while its cracked tiles remain.
            if (level.getBlockState(hatch).is(Blocks.CRACKED_DEEPSLATE_TILES)
                    && p.blockPosition().distSqr(hatch) < 64.0D) {
                level.sendParticles(ParticleTypes.WHITE_ASH, hatch.getX() + 0.5D, hatch.getY() + 1.05D,
                        hatch.getZ() + 0.5D, 4, 0.3D, 0.05D, 0.3D, 0.003D);
            }
            discover(level, p, m, ARCHIVE_CENTRE, "_k:arsiv", "araz.kalinti.arsiv");
            discover(level, p, m, CELL_CENTRE, "_k:hucre", "araz.kalinti.hucre");
            discover(level, p, m, VAULT_CENTRE, "_k:mahzen", "araz.kalinti.mahzen");
            BlockPos vault = m.offset(VAULT_DOOR[0], 0, VAULT_DOOR[2]);
            if (closedDoor(level, vault) && p.blockPosition().distSqr(vault) < 64.0D) {
                // Ash at x - 0.05 falls on the vault door's west face, the hall side.
                level.sendParticles(ParticleTypes.WHITE_ASH, vault.getX() - 0.05D, vault.getY() + 1.0D,
                        vault.getZ() + 0.5D, 4, 0.05D, 0.6D, 0.3D, 0.003D);
            }
        }
    }

    /** Places a two-block dark oak door. */
    private static void oldDoor(ServerLevel level, BlockPos lower, Direction facing) {
        BlockState door = Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, facing);
        level.setBlock(lower, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS);
        level.setBlock(lower.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
    }

    /** A doorway counts as closed while bricked up or while its door is shut. */
    private static boolean closedDoor(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // && binds tighter than ||, so this reads as bricks OR (dark oak door AND shut). OPEN is
        // read only once the state is known to be a door.
        return state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                || state.is(Blocks.DARK_OAK_DOOR) && !state.getValue(DoorBlock.OPEN);
    }

    /** Announces a room once per player when they stand within 3 blocks of its centre. */
    private static void discover(ServerLevel level, ServerPlayer player, BlockPos m, int[] centre, String key,
            String line) {
        BlockPos c = m.offset(centre[0], centre[1], centre[2]);
        // A player more than 3 blocks from the room centre (distSqr > 9) gets no announcement.
        if (player.blockPosition().distSqr(c) > 9.0D) {
            return;
        }
        ArazTracker tracker = ArazTracker.get(level.getServer());
        if (tracker.hasCustom(player.getUUID(), key)) {
            return;
        }
        // The key is written before the message, so the line is sent only once per player.
        tracker.writeCustomCounter(player.getUUID(), key, 1);
        player.sendSystemMessage(Component.translatable(line).withStyle(
                ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                Araz.MURMUR_SOUND, SoundSource.AMBIENT, 0.8F, 0.5F);
    }

    /** Random otherworldly block: mostly unfinished bricks and stone, rarely ink-veined. */
    private static BlockState otherworld(Random r) {
        int k = r.nextInt(10);
        // k 0..4 gives unfinished bricks (50%), 5..8 unfinished stone (40%) and 9 ink-veined stone
        // (10%).
        return (k < 5 ? Araz.UNFINISHED_BRICKS : k < 9 ? Araz.UNFINISHED_STONE : Araz.INK_VEINED_STONE)
                .defaultBlockState();
    }

    /** Random weathered deepslate wall block. */
    private static BlockState wall(Random r) {
        // Odds: cracked bricks 30%, tiles 20%, cracked tiles 10%, cobbled 10%, bricks 30%.
        return switch (r.nextInt(10)) {
            case 0, 1, 2 -> Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
            case 3, 4 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            case 5 -> Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState();
            case 6 -> Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            default -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        };
    }

    /** Places a soul wall torch only where it can hang. */
    private static void placeTorch(ServerLevel level, BlockPos pos, Direction facing) {
        BlockState torch = Blocks.SOUL_WALL_TORCH.defaultBlockState().setValue(WallTorchBlock.FACING, facing);
        // canSurvive checks the block behind the torch, opposite its facing; where that fails, no
        // torch is placed.
        if (torch.canSurvive(level, pos)) {
            level.setBlock(pos, torch, Block.UPDATE_CLIENTS);
        }
    }

    /** Puts one Essence of Araz into the first free slot, or drops it above the chest. */
    private static void putEssenceInChest(ServerLevel level, BlockPos chest) {
        if (!(level.getBlockEntity(chest) instanceof Container)) {
            level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        }
        if (level.getBlockEntity(chest) instanceof Container container) {
            // Only the first empty slot is used. If the chest is full, or no container could be
            // set up, the item drops above the chest instead.
            for (int i = 0; i < container.getContainerSize(); i++) {
                if (container.getItem(i).isEmpty()) {
                    container.setItem(i, new ItemStack(Araz.ESSENCE_OF_ARAZ));
                    container.setChanged();
                    return;
                }
            }
        }
        Block.popResource(level, chest.above(), new ItemStack(Araz.ESSENCE_OF_ARAZ));
    }

    /** Tells the player where the ruin and its entrance shaft are. */
    public static void announceLocation(ServerLevel level, ServerPlayer player) {
        BlockPos m = location(level);
        player.sendSystemMessage(Component.translatable("araz.kalinti.tarif", m.getX(), m.getY(), m.getZ())
                .withStyle(ChatFormatting.DARK_AQUA));
        // The entrance offset 55 equals HALL_HALF + 47, the shaft's Z offset in build(); change
        // both together.
        player.sendSystemMessage(Component.translatable("araz.kalinti.giris", m.getX(), m.getZ() + 55)
                .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
    }
}
