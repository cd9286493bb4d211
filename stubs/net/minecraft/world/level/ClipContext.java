// Stand-in for Minecraft's ClipContext (no registry serves Minecraft): a ray from one point to another and what stops it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    boolean hits(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        boolean solid = block == Block.COLLIDER ? !state.getCollisionShape(level, pos).isEmpty() : !state.getShape(level, pos).isEmpty();
        // SOURCE_ONLY stops at flowing fluid too, unlike Minecraft, which stops only at source
        // blocks in that mode.
        return solid || (fluid != Fluid.NONE && !state.getFluidState().isEmpty());
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
