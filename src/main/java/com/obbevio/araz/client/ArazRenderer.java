/*
 * Draws Araz through GeckoLib using ArazGeoModel, with the base entity render state and a
 * half-block shadow.
 */
package com.obbevio.araz.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.obbevio.araz.ArazEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class ArazRenderer extends GeoEntityRenderer<ArazEntity, EntityRenderState> {
    public ArazRenderer(EntityRendererProvider.Context context) {
        super(context, new ArazGeoModel());
        this.shadowRadius = 0.5f;
    }
}
