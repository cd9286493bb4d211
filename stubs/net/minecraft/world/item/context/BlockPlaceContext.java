// Stand-in for Minecraft's BlockPlaceContext (no registry serves Minecraft): who places a block item where, facing which way.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public BlockPos getClickedPos() { return hit.getBlockPos().relative(hit.getDirection()); }

    public Direction getHorizontalDirection() { return Direction.fromYRot(player.getYRot()); }

    public Player getPlayer() { return player; }

    public ItemStack getItemInHand() { return stack; }

    public Level getLevel() { return player.level(); }
}
