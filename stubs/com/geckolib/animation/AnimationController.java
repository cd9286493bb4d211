// Stand-in for GeckoLib's AnimationController (GeckoLib is not served by any registry here): runs its state handler on each process and keeps the chosen animation (keyframes are not computed).
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    public void setAnimation(RawAnimation animation) {
        current = animation;
    }

    public void process(T animatable, boolean moving) {
        if (handler.handle(new AnimationTest<>(animatable, moving, this)) == PlayState.STOP) current = null;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }
}
