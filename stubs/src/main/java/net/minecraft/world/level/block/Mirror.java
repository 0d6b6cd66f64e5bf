// Stand-in for the host's Mirror: keeps the mirror choices (the mod places with NONE only).
package net.minecraft.world.level.block;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK
}
