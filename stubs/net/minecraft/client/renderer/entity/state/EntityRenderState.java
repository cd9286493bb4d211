// Stand-in for Minecraft's EntityRenderState (no registry serves Minecraft): what a renderer extracted from an entity for one frame (GeckoLib data included).
package net.minecraft.client.renderer.entity.state;

import com.geckolib.renderer.base.GeoRenderState;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState implements GeoRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float shadowRadius;
    private final Map<String, Object> geckolibData = new LinkedHashMap<>();

    @Override
    public void addGeckolibData(String ticket, Object data) {
        geckolibData.put(ticket, data);
    }

    @Override
    public Object getGeckolibData(String ticket) {
        return geckolibData.get(ticket);
    }

    @Override
    public String toString() {
        return entityType + " @ " + x + " " + y + " " + z + " " + geckolibData;
    }
}
