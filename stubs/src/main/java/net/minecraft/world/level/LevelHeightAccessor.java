// Stand-in for the host's LevelHeightAccessor: keeps a world's vertical extent.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }
}
