// Stand-in for Minecraft's EntityDataSerializers (no registry serves Minecraft): the serializers of the synced value types the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = () -> ByteBufCodecs.BOOL;
    public static final EntityDataSerializer<Integer> INT = () -> ByteBufCodecs.VAR_INT;

    private EntityDataSerializers() {
    }
}
