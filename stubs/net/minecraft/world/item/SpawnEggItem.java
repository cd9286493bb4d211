// Stand-in for Minecraft's SpawnEggItem (no registry serves Minecraft): using it spawns its entity type at the player.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        if (spawnEggType == null || spawnEggType.spawn(sl, player.blockPosition(), EntitySpawnReason.SPAWN_ITEM_USE) == null) return InteractionResult.PASS;
        player.getItemInHand(hand).consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
