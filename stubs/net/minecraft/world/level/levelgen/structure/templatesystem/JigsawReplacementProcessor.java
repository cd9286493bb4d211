// Stand-in for Minecraft's JigsawReplacementProcessor (no registry serves Minecraft): would turn jigsaw blocks into their final state; templates here hold none, so states pass unchanged.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public class JigsawReplacementProcessor extends StructureProcessor {
    public static final JigsawReplacementProcessor INSTANCE = new JigsawReplacementProcessor();

    private JigsawReplacementProcessor() {}

    @Override
    public BlockState processBlock(BlockState state) {
        return state;
    }
}
