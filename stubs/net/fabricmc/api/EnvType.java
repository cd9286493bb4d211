// Stand-in for Fabric Loader's EnvType (no registry serves Fabric): which physical side is running.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
