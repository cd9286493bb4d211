/*
 * Runs a bed-visit goal for the stalker. While the victim is alive, it holds still and watches
 * them, and it vanishes when they wake or after 60 ticks of sleep.
 */
package com.obbevio.araz;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Yatak ziyareti: varlık durur ve uyuyan kurbanı izler. Kurban uyanırsa ya da
 * izleme süresi dolarsa kaybolur.
 */
public class BedWatchGoal extends Goal {

    private final ArazEntity stalker;
    private int watchTicks;

    public BedWatchGoal(ArazEntity stalker) {
        this.stalker = stalker;
        // MOVE and LOOK flags stop other goals that need movement or looking from running at the
        // same time.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return stalker.isBedVisit() && stalker.getVictim() != null && stalker.getVictim().isAlive();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Runs on every game tick, so the 60-tick limit is about 3 seconds at 20 ticks per second.
        return true;
    }

    @Override
    public void start() {
        watchTicks = 0;
        stalker.getNavigation().stop();
    }

    @Override
    public void tick() {
        ServerPlayer victim = stalker.getVictim();
        if (victim == null) {
            return;
        }

        // Navigation is stopped on every tick, not only in start, so a path set elsewhere cannot
        // move the stalker.
        stalker.getNavigation().stop();
        stalker.getLookControl().setLookAt(victim, 60.0f, 60.0f);

        if (!victim.isSleeping()) {
            // Kurban uyandı: kaybol, belki bir korkutmayla.
            stalker.vanishWithScare(DevMode.chance(0.5F));
            return;
        }

        watchTicks++;
        // Yeterince izlediyse kaybol.
        if (watchTicks >= 60) {
            stalker.vanish();
        }
    }
}
