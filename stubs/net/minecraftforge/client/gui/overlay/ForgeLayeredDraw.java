// Stand-in for Forge's ForgeLayeredDraw: the HUD layers in draw order, each drawn every frame.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class ForgeLayeredDraw {
    private final Map<Identifier, Layer> layers = new LinkedHashMap<>();

    public ForgeLayeredDraw add(Identifier name, Layer layer) {
        layers.put(name, layer);
        return this;
    }

    public Set<Identifier> names() {
        return Set.copyOf(layers.keySet());
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        layers.values().forEach(layer -> layer.render(graphics, delta));
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker delta);
    }
}
