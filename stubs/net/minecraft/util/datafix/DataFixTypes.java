// Stand-in for Minecraft's DataFixTypes (no registry serves Minecraft): which data fixer a saved file would go through (no upgrade is run).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
