/*
 * Supplies GeckoLib with fixed resource identifiers for Araz. Every render state and animatable
 * gets the same model, animation and texture.
 */
package com.obbevio.araz.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.obbevio.araz.Araz;
import com.obbevio.araz.ArazEntity;

import net.minecraft.resources.Identifier;

// Pairs the model, the animation file and the texture for Araz.
public class ArazGeoModel extends GeoModel<ArazEntity> {
    private static final Identifier MODEL = Araz.id("araz");
    private static final Identifier ANIM  = Araz.id("araz");
    /**
     * Unlike the model and animation identifiers, the texture is given as a full path with its
     * file extension.
     */
    private static final Identifier TEXTURE = Araz.id("textures/entity/araz_geo.png");

    @Override public Identifier getModelResource(GeoRenderState state) { return MODEL; }
    @Override public Identifier getTextureResource(GeoRenderState state) { return TEXTURE; }
    @Override public Identifier getAnimationResource(ArazEntity animatable) { return ANIM; }
}
