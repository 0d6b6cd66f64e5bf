package com.milelor.waterbending.platform.services;

/**
 * Platform-agnostic helper for mod loader–specific checks.
 */
public interface IPlatformHelper {

    /**
     * Returns a human-readable name for the current platform.
     */
    String getPlatformName();

    /**
     * Returns {@code true} if a mod with the given ID is currently loaded.
     *
     * @param modId The mod's ID.
     */
    boolean isModLoaded(String modId);
}
