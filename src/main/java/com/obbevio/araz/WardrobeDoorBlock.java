/*
 * Plain block whose only state is the vanilla door hinge property, which defaults to the left
 * hinge.
 */
package com.obbevio.araz;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;

/** Wardrobe door block with a hinge side property. */
public class WardrobeDoorBlock extends Block {

    public WardrobeDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The super constructor builds stateDefinition through createBlockStateDefinition, so the
        // hinge property already exists here. Without it, setValue would throw.
        registerDefaultState(stateDefinition.any()
                .setValue(BlockStateProperties.DOOR_HINGE, DoorHingeSide.LEFT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.DOOR_HINGE);
    }
}
