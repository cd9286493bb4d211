// Stand-in for GeckoLib's GeoEntityRenderer (GeckoLib is not served by any registry here): fills the render state from the model and runs the animation controllers against the animation file's names; no geometry is drawn.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState> extends EntityRenderer<T, R> {
    private final GeoModel<T> model;
    private final Map<T, Vec3> lastPositions = new WeakHashMap<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    private static final Map<Identifier, Set<String>> ANIMATION_FILES = new HashMap<>();

    // The animation names in assets/<ns>/geckolib/animations/<path>.animation.json.
    private static Set<String> animationsIn(Identifier file) {
        return ANIMATION_FILES.computeIfAbsent(file, f -> {
            String json = ResourceManager.listResources("assets", "geckolib/animations", ".animation.json").get(f);
            if (json == null) throw new IllegalStateException("No GeckoLib animation file for " + f);
            return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("animations").keySet();
        });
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
        Set<String> known = animationsIn(model.getAnimationResource(entity));
        Map<String, String> animations = new LinkedHashMap<>();
        // A stage the animation file does not hold plays nothing, as GeckoLib does.
        manager.getAnimationControllers().forEach((name, c) -> animations.put(name, c.getCurrentRawAnimation() == null ? "null"
                : c.getCurrentRawAnimation().getAnimationStages().stream().allMatch(st -> known.contains(st.animationName()))
                ? c.getCurrentRawAnimation().toString() : "missing " + c.getCurrentRawAnimation()));
        // GeckoLib would pose and draw the model from these; here they are only stored on the
        // render state to be read back.
        state.addGeckolibData("animations", animations);
        state.addGeckolibData("model", model.getModelResource(state));
        state.addGeckolibData("texture", model.getTextureResource(state));
        state.addGeckolibData("animation_file", model.getAnimationResource(entity));
    }
}
