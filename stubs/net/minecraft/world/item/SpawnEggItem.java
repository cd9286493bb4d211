// Stand-in for Minecraft's SpawnEggItem (no registry serves Minecraft): using it spawns its entity type at the player.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    /**
     * Unlike Minecraft, where a spawn egg used in the air spawns only on a targeted water block,
     * this stub spawns its entity at the player's own block.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return spawn(level, player, hand, player.blockPosition()); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return spawn(context.getLevel(), context.getPlayer(), context.getHand(), context.getClickedPos().relative(context.getClickedFace()));
    }

    private InteractionResult spawn(Level level, Player player, InteractionHand hand, BlockPos pos) {
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        if (spawnEggType == null || spawnEggType.spawn(sl, pos, EntitySpawnReason.SPAWN_ITEM_USE) == null) return InteractionResult.PASS;
        player.getItemInHand(hand).consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
