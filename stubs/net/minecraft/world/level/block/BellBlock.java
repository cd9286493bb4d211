// Stand-in for Minecraft's BellBlock (no registry serves Minecraft): using it rings the bell (its block entity shakes).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

public class BellBlock extends Block implements EntityBlock {
    private static final SoundEvent RING = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.bell.use"));

    public BellBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Rings from whichever face is clicked, unlike Minecraft, which rings only when the
        // clicked face and hit height suit how the bell is attached.
        if (!(level.getBlockEntity(pos) instanceof BellBlockEntity bell)) return InteractionResult.PASS;
        bell.onHit();
        level.playSound(null, pos, RING, SoundSource.BLOCKS, 2.0F, 1.0F);
        level.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellBlockEntity(pos, state);
    }
}
