package com.obbevio.araz;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The Rattle Pouch: thrown, it rattles where it lands and lures Araz (see {@link Lures}). */
public class RattlePouchItem extends Item {
    public RattlePouchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel serverLevel) {
            ItemEntity pouch = new ItemEntity(serverLevel, player.getX(), player.getEyeY() - 0.1, player.getZ(),
                    stack.copyWithCount(1));
            Vec3 look = player.getLookAngle();
            pouch.setDeltaMovement(look.x * 0.6, look.y * 0.6 + 0.2, look.z * 0.6);
            // The thrown pouch is a lure, not loot: it is not picked up again before it despawns.
            pouch.setPickUpDelay(Lures.LIFETIME);
            serverLevel.addFreshEntity(pouch);
            Lures.add(pouch);
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
