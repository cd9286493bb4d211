// Stand-in for Minecraft's Relative (no registry serves Minecraft): which teleport coordinates are relative.
package net.minecraft.world.entity;

public enum Relative { X, Y, Z, Y_ROT, X_ROT }
