// Stand-in for Fabric Loader's ModInitializer (no registry serves Fabric): the "main" entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
