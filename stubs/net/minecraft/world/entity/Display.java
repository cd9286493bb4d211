// Stand-in for Minecraft's Display entities (no registry serves Minecraft): a block display holding its block state, transformation and interpolation, set from command NBT as vanilla reads it.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class Display extends Entity {
    public float[] translation = {0, 0, 0}, leftRotation = {0, 0, 0, 1}, scale = {1, 1, 1}, rightRotation = {0, 0, 0, 1};
    public int interpolationDelay, interpolationDuration;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /** Applies the NBT keys present (a summon's tag, or a data merge's patch over the saved data). */
    public static void load(Entity entity, CompoundTag tag) {
        tag.getList("Tags").ifPresent(list -> {
            entity.entityTags().clear();
            list.forEach(t -> t.asString().ifPresent(entity::addTag));
        });
        if (entity instanceof Display d) d.readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
        // This stub reads only the decomposed form with four plain number lists; vanilla also
        // accepts a 16-number matrix and axis-angle rotations, which leave the fields unchanged
        // here.
        tag.getCompound("transformation").ifPresent(t -> {
            Optional<float[]> tr = floats(t, "translation", 3), l = floats(t, "left_rotation", 4), s = floats(t, "scale", 3), r = floats(t, "right_rotation", 4);
            if (tr.isEmpty() || l.isEmpty() || s.isEmpty() || r.isEmpty()) return;
            translation = tr.get();
            leftRotation = l.get();
            scale = s.get();
            rightRotation = r.get();
        });
        tag.getInt("start_interpolation").ifPresent(v -> interpolationDelay = v);
        tag.getInt("interpolation_duration").ifPresent(v -> interpolationDuration = v);
    }

    private static Optional<float[]> floats(CompoundTag tag, String key, int size) {
        ListTag list = tag.getList(key).orElse(null);
        if (list == null || list.size() != size) return Optional.empty();
        float[] out = new float[size];
        for (int i = 0; i < size; i++) {
            Optional<Number> n = list.get(i).asNumber();
            if (n.isEmpty()) return Optional.empty();
            out[i] = n.get().floatValue();
        }
        return Optional.of(out);
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() { return blockState; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.keySet().contains("block_state")) blockState = tag.getCompound("block_state").map(BlockDisplay::readState).orElse(Blocks.AIR.defaultBlockState());
        }

        /** Vanilla's block state codec: {Name:"ns:id",Properties:{name:"value"}}; anything else reads as air. */
        private static BlockState readState(CompoundTag tag) {
            Optional<Identifier> id = tag.getString("Name").map(Identifier::parse);
            Block block = id.map(BuiltInRegistries.BLOCK::getValue).orElse(null);
            if (block == null) return Blocks.AIR.defaultBlockState();
            BlockState state = block.defaultBlockState();
            CompoundTag props = tag.getCompound("Properties").orElse(new CompoundTag());
            for (Property<?> p : block.getStateDefinition().getProperties()) {
                Tag value = props.get(p.getName());
                if (value != null) state = withValue(state, p, value.asString().orElse(""));
            }
            return state;
        }

        private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String name) {
            for (T v : p.getPossibleValues()) if (p.getName(v).equals(name)) return state.setValue(p, v);
            return state;
        }
    }
}
