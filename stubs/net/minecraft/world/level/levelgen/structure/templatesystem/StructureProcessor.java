// Stand-in for Minecraft's StructureProcessor (no registry serves Minecraft): changes a template's blocks as they are placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
    public abstract BlockState processBlock(BlockState state);
}
