// Stand-in for GeckoLib's RawAnimation (GeckoLib is not served by any registry here): an ordered list of animation stages.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    @Override
    public String toString() {
        return stages.stream().map(s -> s.animationName() + (s.loop() ? "(loop)" : "")).reduce((a, b) -> a + " > " + b).orElse("");
    }

    /**
     * A stage here is only a name and a loop flag, while GeckoLib's stages also carry a loop type
     * and wait ticks.
     */
    public record Stage(String animationName, boolean loop) {}
}
