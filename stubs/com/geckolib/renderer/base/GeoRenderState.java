// Stand-in for GeckoLib's GeoRenderState (GeckoLib is not served by any registry here): data GeckoLib attaches to a render state.
package com.geckolib.renderer.base;

public interface GeoRenderState {
    void addGeckolibData(String ticket, Object data);

    Object getGeckolibData(String ticket);
}
