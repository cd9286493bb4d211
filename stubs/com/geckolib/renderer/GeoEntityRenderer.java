// Stand-in for GeckoLib's GeoEntityRenderer (GeckoLib is not served by any registry here): fills the render state from the model and runs the animation controllers; no geometry is drawn.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState> extends EntityRenderer<T, R> {
    private final GeoModel<T> model;
    private final Map<T, Vec3> lastPositions = new WeakHashMap<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R createRenderState() {
        return (R) new EntityRenderState();
    }

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        Vec3 motion = entity.getDeltaMovement();
        Vec3 last = lastPositions.put(entity, entity.position());
        boolean moving = motion.x * motion.x + motion.z * motion.z > 1.0E-6
                || last != null && (last.x != entity.getX() || last.z != entity.getZ());
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.getId());
        manager.process(entity, moving);
        Map<String, String> animations = new LinkedHashMap<>();
        manager.getAnimationControllers().forEach((name, c) -> animations.put(name, String.valueOf(c.getCurrentRawAnimation())));
        state.addGeckolibData("animations", animations);
        state.addGeckolibData("model", model.getModelResource(state));
        state.addGeckolibData("texture", model.getTextureResource(state));
        state.addGeckolibData("animation_file", model.getAnimationResource(entity));
    }
}
