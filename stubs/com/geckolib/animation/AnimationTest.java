// Stand-in for GeckoLib's AnimationTest (GeckoLib is not served by any registry here): what a controller's state handler sees.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;

public class AnimationTest<A extends GeoAnimatable> {
    private final A animatable;
    private final boolean moving;
    private final AnimationController<A> controller;

    public AnimationTest(A animatable, boolean moving, AnimationController<A> controller) {
        this.animatable = animatable;
        this.moving = moving;
        this.controller = controller;
    }

    public A animatable() {
        return animatable;
    }

    public boolean isMoving() {
        return moving;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
