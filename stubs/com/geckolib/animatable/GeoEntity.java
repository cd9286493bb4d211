// Stand-in for GeckoLib's GeoEntity (GeckoLib is not served by any registry here): an animated entity.
package com.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
