// Stand-in for Minecraft's SyncedDataHolder (no registry serves Minecraft): what owns synced data and hears about changes (an Entity).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
