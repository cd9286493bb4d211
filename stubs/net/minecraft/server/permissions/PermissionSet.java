// Stand-in for Minecraft's PermissionSet (no registry serves Minecraft): the permissions a command source holds.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);

    static PermissionSet forLevel(PermissionLevel level) {
        return p -> p instanceof Permission.HasCommandLevel h && level.compareTo(h.level()) >= 0;
    }
}
