package com.obbevio.araz;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** The Observation Log: each use reads the notes of {@link ObservationLog}; it is not used up. */
public class ObservationLogItem extends Item {
    public ObservationLogItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the server side has the tracker; on the client the journal is not read and the item
        // still returns its result.
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
            ObservationLog.read(sl, sp);
        }
        return InteractionResult.SUCCESS;
    }
}
