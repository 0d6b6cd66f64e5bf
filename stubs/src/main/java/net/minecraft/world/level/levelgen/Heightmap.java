// Stand-in for the host's Heightmap: keeps the heightmap kinds the structures ask for.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, MOTION_BLOCKING
    }
}
