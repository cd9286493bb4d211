// Stand-in for Fabric Loader's ClientModInitializer (no registry serves Fabric): the "client" entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
