// Stand-in for Minecraft's BellBlockEntity (no registry serves Minecraft): a bell that shakes for 50 ticks after a ring.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BellBlockEntity extends BlockEntity {
    public int ticks;
    public boolean shaking;

    public BellBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void onHit() {
        ticks = 0;
        shaking = true;
    }

    @Override
    public void tick() {
        if (shaking && ++ticks >= 50) {
            shaking = false;
            ticks = 0;
        }
    }
}
