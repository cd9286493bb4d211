// Stand-in for Minecraft's StructureTemplate (no registry serves Minecraft): a box of block states pasted into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i getSize() {
        return size;
    }

    public void setBlock(BlockPos offset, BlockState state) {
        blocks.put(offset.immutable(), state);
        size = new Vec3i(Math.max(size.getX(), offset.getX() + 1), Math.max(size.getY(), offset.getY() + 1), Math.max(size.getZ(), offset.getZ() + 1));
    }

    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockState state = e.getValue();
            for (StructureProcessor p : settings.getProcessors()) state = p.processBlock(state);
            BlockPos o = e.getKey();
            // Each block is set at pos plus its offset with no rotation, mirror or bounds, and
            // pivot and random are ignored. Minecraft's template applies the settings' transforms
            // and also places block entities and entities.
            level.setBlock(pos.offset(o.getX(), o.getY(), o.getZ()), state, flags);
        }
        return !blocks.isEmpty();
    }
}
