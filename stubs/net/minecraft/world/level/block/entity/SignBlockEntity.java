// Stand-in for Minecraft's SignBlockEntity (no registry serves Minecraft): the text on a sign's front and back.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = empty();
    private SignText backText = empty();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    private static SignText empty() {
        List<Component> lines = List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty());
        return new SignText(lines, lines, DyeColor.BLACK, false);
    }

    public SignText getFrontText() { return frontText; }

    public boolean setText(SignText text, SignTextSlot slot) {
        // Always reports a change, where Minecraft's returns false when the same text object is
        // set again.
        if (slot == SignTextSlot.FRONT) frontText = text;
        else backText = text;
        setChanged();
        return true;
    }
}
