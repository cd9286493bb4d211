// Stand-in for Minecraft's SynchedEntityData (no registry serves Minecraft): an entity's synced values by id, telling the entity when one changes.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Object[] values;

    private SynchedEntityData(SyncedDataHolder entity, Object[] values) {
        this.entity = entity;
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        if (ID_POOL.containsKey(owner)) {
            id = ID_POOL.get(owner) + 1;
        } else {
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_POOL.containsKey(c)) {
                    id = ID_POOL.get(c) + 1;
                    break;
                }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_POOL.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    /**
     * Changes only call back the holder here, with no dirty flag kept for sending, unlike
     * Minecraft, which also marks the value dirty.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (values[accessor.id()] == null) throw new IllegalArgumentException("Data value id " + accessor.id() + " was not defined");
        if (Objects.equals(values[accessor.id()], value)) return;
        values[accessor.id()] = value;
        entity.onSyncedDataUpdated(accessor);
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Object[] values = new Object[255];

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values[accessor.id()] = value;
            return this;
        }

        /**
         * No gap check is made here, unlike Minecraft, whose builder throws when a data id the
         * entity class declared was never defined.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values);
        }
    }
}
