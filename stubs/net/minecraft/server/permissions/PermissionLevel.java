// Stand-in for Minecraft's PermissionLevel (no registry serves Minecraft): the operator levels 0-4.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS
}
