// Stand-in for Minecraft's BlockState (no registry serves Minecraft): a block with its property values; canonical per definition.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    private BlockBehaviour.Properties props() {
        return owner.properties;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }
    public boolean isAir() { return props().isAir; }
    public boolean canBeReplaced() { return props().replaceable; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    public int getLightEmission() { return props().lightEmission.applyAsInt(this); }
    public SoundType getSoundType() { return props().soundType; }
    public boolean blocksMotion() { return props().hasCollision && !props().liquid; }
    public boolean isSolid() { return blocksMotion() && !props().forceSolidOff; }
    public boolean isSolidRender() { return isSolid() && props().canOcclude; }
    /**
     * Any liquid block gives water in this stub; Minecraft returns the block's own fluid, so lava
     * blocks give lava.
     */
    public FluidState getFluidState() { return props().liquid ? FluidState.WATER : FluidState.EMPTY; }
    public float getDestroySpeed(Level level, BlockPos pos) { return props().destroyTime; }
    public float getExplosionResistance() { return props().explosionResistance; }

    /**
     * Always a full cube or nothing in this stub, as is the outline in getShape below, whatever
     * the block. In Minecraft both come from the block's own shapes, so slabs, doors and the like
     * are partial.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return props().hasCollision && !props().liquid ? Shapes.block() : Shapes.empty();
    }

    public VoxelShape getShape(Level level, BlockPos pos) {
        return isAir() || props().liquid ? Shapes.empty() : Shapes.block();
    }

    public boolean canSurvive(Level level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new java.util.HashMap<>(values);
        next.put(p, value);
        return owner.getStateDefinition().state(next);
    }

    @Override
    public String toString() {
        String id = "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}";
        if (values.isEmpty()) return id;
        return id + owner.getStateDefinition().getProperties().stream()
                .map(p -> p.getName() + "=" + name(p)).collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String name(Property p) {
        return p.getName((Comparable) values.get(p));
    }
}
