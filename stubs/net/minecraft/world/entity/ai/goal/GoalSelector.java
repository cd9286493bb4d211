// Stand-in for Minecraft's GoalSelector (no registry serves Minecraft): runs goals by priority with flag locks (start, tick, stop).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locked = new EnumMap<>(Goal.Flag.class);
    private int tickCount;

    public void addGoal(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    public void tick() {
        tickCount++;
        for (WrappedGoal w : goals) {
            if (w.running && !w.goal.canContinueToUse()) stop(w);
        }
        locked.values().removeIf(w -> !w.running);
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.running || !canTake(w) || !w.goal.canUse()) continue;
            for (Goal.Flag f : w.goal.getFlags()) {
                WrappedGoal holder = locked.get(f);
                if (holder != null && holder.running) stop(holder);
                locked.put(f, w);
            }
            w.running = true;
            w.goal.start();
        }
        for (WrappedGoal w : goals) {
            if (w.running && (w.goal.requiresUpdateEveryTick() || tickCount % 2 == 0)) w.goal.tick();
        }
    }

    private boolean canTake(WrappedGoal w) {
        for (Goal.Flag f : w.goal.getFlags()) {
            WrappedGoal holder = locked.get(f);
            // Minecraft's selector also rejects goals whose flags the mob has disabled, for
            // example while it is ridden; this stub has no disabled flags, so only a running lock
            // holder can block a goal.
            if (holder != null && holder.running && !(holder.goal.isInterruptable() && w.priority < holder.priority)) return false;
        }
        return true;
    }

    private void stop(WrappedGoal w) {
        w.running = false;
        w.goal.stop();
    }

    private static final class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
