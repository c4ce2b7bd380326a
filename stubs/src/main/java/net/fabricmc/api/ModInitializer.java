// Stand-in for Fabric Loader's ModInitializer (the "main" entrypoint): only the members this mod calls.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
