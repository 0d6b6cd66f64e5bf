// Stand-in for Fabric API's LevelRenderEvents: keeps the after-solid-features stage the launcher
// fires once a frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<AfterSolidFeatures> AFTER_SOLID_FEATURES = new Event<>(listeners -> context -> {
        for (AfterSolidFeatures listener : listeners) listener.afterSolidFeatures(context);
    });

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface AfterSolidFeatures {
        void afterSolidFeatures(LevelRenderContext context);
    }
}
