// Stand-in for Fabric Loader's ModInitializer: keeps the common ("main") entrypoint the launcher calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
