// Stand-in for the host's PathNavigation: keeps whether a mob is following a path (the stand-in
// mobs plan none; the mod only stops it).
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private boolean inProgress;

    public void stop() { inProgress = false; }
}
