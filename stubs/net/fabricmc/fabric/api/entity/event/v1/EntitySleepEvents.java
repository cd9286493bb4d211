// Stand-in for Fabric API's EntitySleepEvents (no registry serves Fabric): ALLOW_SLEEPING (first problem wins) and START_SLEEPING.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Only ALLOW_SLEEPING and START_SLEEPING exist in this stub; Fabric API also has others, such as
 * STOP_SLEEPING.
 */
public final class EntitySleepEvents {
    private EntitySleepEvents() {}

    public static final Event<AllowSleeping> ALLOW_SLEEPING = EventFactory.createArrayBacked(AllowSleeping.class, listeners -> (player, pos) -> {
        for (AllowSleeping l : listeners) {
            Player.BedSleepingProblem problem = l.allowSleep(player, pos);
            if (problem != null) return problem;
        }
        return null;
    });

    public static final Event<StartSleeping> START_SLEEPING = EventFactory.createArrayBacked(StartSleeping.class, listeners -> (entity, pos) -> {
        for (StartSleeping l : listeners) l.onStartSleeping(entity, pos);
    });

    @FunctionalInterface
    public interface AllowSleeping {
        Player.BedSleepingProblem allowSleep(Player player, BlockPos sleepingPos);
    }

    @FunctionalInterface
    public interface StartSleeping {
        void onStartSleeping(LivingEntity entity, BlockPos sleepingPos);
    }
}
