// Stand-in for Minecraft's NoteBlock (no registry serves Minecraft): using it plays its note (a sound and a game event).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class NoteBlock extends Block {
    private static final SoundEvent HARP = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.note_block.harp"));

    public NoteBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Always plays harp at a fixed pitch and never steps the note, unlike Minecraft, whose use
        // raises the note and plays its instrument.
        if (!level.getBlockState(pos.above()).isAir()) return InteractionResult.SUCCESS;
        level.playSound(null, pos, HARP, SoundSource.BLOCKS, 3.0F, 1.0F);
        level.gameEvent(GameEvent.NOTE_BLOCK_PLAY, Vec3.atCenterOf(pos), new GameEvent.Context(player, state));
        return InteractionResult.SUCCESS;
    }
}
