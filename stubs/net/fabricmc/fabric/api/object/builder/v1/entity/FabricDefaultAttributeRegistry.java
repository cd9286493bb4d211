// Stand-in for Fabric API's FabricDefaultAttributeRegistry (no registry serves Fabric): puts a living entity type's default attributes into DefaultAttributes.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class FabricDefaultAttributeRegistry {
    private FabricDefaultAttributeRegistry() {}

    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder builder) {
        if (DefaultAttributes.hasSupplier(type)) throw new IllegalStateException("Attributes for " + type + " were already registered");
        DefaultAttributes.put(type, builder.build());
    }
}
