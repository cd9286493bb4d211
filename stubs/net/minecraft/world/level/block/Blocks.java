// Stand-in for Minecraft's Blocks (no registry serves Minecraft): the vanilla blocks the mod and the host use, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollision().replaceable().noLootTable());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().strength(0.6F).sound(SoundType.GRASS));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, Properties.of().strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F).noLootTable());
    /**
     * A plain Block, unlike Minecraft's LiquidBlock, so its states carry no level property.
     */
    public static final Block WATER = register("water", Block::new, Properties.of().noCollision().replaceable().liquid().strength(100.0F).noLootTable());
    /**
     * A plain Block, unlike Minecraft's RotatedPillarBlock, so its states carry no axis property.
     */
    public static final Block OAK_LOG = register("oak_log", Block::new, wood(2.0F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, wood(2.0F));
    /**
     * A plain Block, unlike Minecraft's LeavesBlock, so its states carry no distance or persistent
     * property.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", Block::new, Properties.of().strength(0.2F).noOcclusion().sound(SoundType.GRASS));
    /**
     * A plain Block, unlike Minecraft's FenceBlock, so its states carry no north, east, south,
     * west or waterlogged property; the glass pane, iron bars and walls below are plain Blocks in
     * the same way, without the connection properties those blocks have in Minecraft.
     */
    public static final Block OAK_FENCE = register("oak_fence", Block::new, wood(2.0F).forceSolidOff());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", FenceGateBlock::new, wood(2.0F).forceSolidOff());
    public static final Block OAK_DOOR = register("oak_door", DoorBlock::new, wood(3.0F).noOcclusion().forceSolidOff());
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", DoorBlock::new, wood(3.0F).noOcclusion().forceSolidOff());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", TrapDoorBlock::new, wood(3.0F).noOcclusion().forceSolidOff());
    public static final Block OAK_SIGN = register("oak_sign", StandingSignBlock::new, wood(1.0F).noCollision());
    public static final Block LADDER = register("ladder", LadderBlock::new, Properties.of().strength(0.4F).noOcclusion().forceSolidOff().sound(SoundType.WOOD));
    public static final Block CHEST = register("chest", ChestBlock::new, wood(2.5F).forceSolidOff());
    public static final Block TRAPPED_CHEST = register("trapped_chest", ChestBlock::new, wood(2.5F).forceSolidOff());
    public static final Block BARREL = register("barrel", BarrelBlock::new, wood(2.5F));
    public static final Block WHITE_BED = register("white_bed", BedBlock::new, Properties.of().strength(0.2F).noOcclusion().forceSolidOff().sound(SoundType.WOOD));
    public static final Block STRAW_BED = register("straw_bed", BedBlock::new, Properties.of().strength(0.2F).noOcclusion().forceSolidOff().sound(SoundType.GRASS));
    public static final ColorSet CARPET = new ColorSet(
            register("white_carpet", Block::new, Properties.of().strength(0.1F).forceSolidOff().sound(SoundType.WOOL)),
            register("light_gray_carpet", Block::new, Properties.of().strength(0.1F).forceSolidOff().sound(SoundType.WOOL)));
    public static final Block BELL = register("bell", BellBlock::new, Properties.of().strength(5.0F).forceSolidOff());
    public static final Block NOTE_BLOCK = register("note_block", NoteBlock::new, wood(0.8F));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new,
            wood(2.0F).noOcclusion().forceSolidOff().lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 15 : 0));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new,
            wood(2.0F).noOcclusion().forceSolidOff().lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 10 : 0));
    public static final Block CANDLE = register("candle", CandleBlock::new, Properties.of().strength(0.1F).noOcclusion().forceSolidOff()
            .lightLevel(s -> s.getValue(BlockStateProperties.LIT) ? 3 * s.getValue(BlockStateProperties.CANDLES) : 0));
    public static final Block TORCH = register("torch", Block::new, torch(14));
    public static final Block WALL_TORCH = register("wall_torch", WallTorchBlock::new, torch(14));
    public static final Block SOUL_TORCH = register("soul_torch", Block::new, torch(10));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", WallTorchBlock::new, torch(10));
    /**
     * A plain Block, unlike Minecraft's SkullBlock, so its states carry no rotation property.
     */
    public static final Block SKELETON_SKULL = register("skeleton_skull", Block::new, Properties.of().strength(1.0F).forceSolidOff());
    public static final Block COBWEB = register("cobweb", Block::new, Properties.of().noCollision().strength(4.0F).sound(SoundType.WOOL));
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).noOcclusion().sound(SoundType.GLASS));
    public static final Block GLASS_PANE = register("glass_pane", Block::new, Properties.of().strength(0.3F).noOcclusion().forceSolidOff().sound(SoundType.GLASS));
    public static final Block IRON_BARS = register("iron_bars", Block::new, Properties.of().strength(5.0F, 6.0F).noOcclusion().forceSolidOff());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Block::new, Properties.of().strength(1.5F));
    public static final Block SOUL_SAND = register("soul_sand", Block::new, Properties.of().strength(0.5F).sound(SoundType.SAND));
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of().strength(50.0F, 1200.0F));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, Properties.of().strength(50.0F, 1200.0F).lightLevel(s -> 10));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", Block::new, deepslate());
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", Block::new, deepslate());
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", Block::new, deepslate());
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", Block::new, deepslate());
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, deepslate());
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", Block::new, deepslate());
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", Block::new, Properties.of().strength(2.0F, 6.0F).forceSolidOff());
    public static final Block MOSSY_COBBLESTONE_WALL = register("mossy_cobblestone_wall", Block::new, Properties.of().strength(2.0F, 6.0F).forceSolidOff());

    static {
        // Each tag holds only the blocks listed here, unlike Minecraft, where LOGS also holds the
        // other woods' logs and stems and WOOL_CARPETS holds all sixteen colours.
        MappedRegistry<Block> registry = (MappedRegistry<Block>) BuiltInRegistries.BLOCK;
        registry.bindTag(BlockTags.LOGS, List.of(OAK_LOG));
        registry.bindTag(BlockTags.PLANKS, List.of(OAK_PLANKS));
        registry.bindTag(BlockTags.LEAVES, List.of(OAK_LEAVES));
        registry.bindTag(BlockTags.BEDS, List.of(WHITE_BED, STRAW_BED));
        registry.bindTag(BlockTags.DOORS, List.of(OAK_DOOR, DARK_OAK_DOOR));
        registry.bindTag(BlockTags.TRAPDOORS, List.of(OAK_TRAPDOOR));
        registry.bindTag(BlockTags.FENCES, List.of(OAK_FENCE));
        registry.bindTag(BlockTags.WOODEN_FENCES, List.of(OAK_FENCE));
        registry.bindTag(BlockTags.FENCE_GATES, List.of(OAK_FENCE_GATE));
        registry.bindTag(BlockTags.WOOL_CARPETS, List.of(CARPET.white(), CARPET.lightGray()));
    }

    private Blocks() {}

    private static Properties wood(float strength) {
        return Properties.of().strength(strength).sound(SoundType.WOOD).ignitedByLava();
    }

    private static Properties torch(int light) {
        return Properties.of().noCollision().forceSolidOff().sound(SoundType.WOOD).lightLevel(s -> light);
    }

    private static Properties deepslate() {
        return Properties.of().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE);
    }

    private static Block register(String id, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
