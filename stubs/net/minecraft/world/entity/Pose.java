// Stand-in for Minecraft's Pose (no registry serves Minecraft): the body pose of an entity.
package net.minecraft.world.entity;

public enum Pose { STANDING, SLEEPING, CROUCHING, DYING }
