// Stand-in for Minecraft's BlockBehaviour (no registry serves Minecraft): block properties and the per-state behaviour blocks override.
package net.minecraft.world.level.block.state;

import java.util.Objects;
import java.util.Optional;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final String descriptionId;
    protected final Optional<ResourceKey<LootTable>> drops;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        Identifier id = Objects.requireNonNull(properties.id, "Block id not set").identifier();
        descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        drops = properties.drops ? Optional.of(ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()))) : Optional.empty();
    }

    public final Optional<ResourceKey<LootTable>> getLootTable() {
        return drops;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    public interface StatePredicate {
        boolean test(BlockState state, Level level, BlockPos pos);
    }

    /**
     * Holds far fewer settings than Minecraft's Properties, which also has friction, random
     * ticking and an instrument, among others.
     */
    public static class Properties {
        ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean drops = true;
        boolean ignitedByLava;
        boolean replaceable;
        boolean forceSolidOff;
        boolean liquid;
        boolean isAir;
        /**
         * Defaults to solid rendering, where Minecraft's default asks whether the block blocks
         * motion and has a full-block collision shape.
         */
        StatePredicate isSuffocating = (s, l, p) -> s.isSolidRender();

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties strength(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties sound(SoundType type) { soundType = type; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties noLootTable() { drops = false; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties forceSolidOff() { forceSolidOff = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties isSuffocating(StatePredicate p) { isSuffocating = p; return this; }
    }
}
