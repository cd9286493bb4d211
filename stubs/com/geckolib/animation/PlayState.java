// Stand-in for GeckoLib's PlayState (GeckoLib is not served by any registry here).
package com.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
