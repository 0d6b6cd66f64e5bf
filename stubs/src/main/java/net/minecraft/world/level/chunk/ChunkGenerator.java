// Stand-in for the host's ChunkGenerator: keeps surface-height queries, answered from the
// blocks already in the level (the host's small world is generated before structures).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final Level level;

    public ChunkGenerator(Level level) {
        this.level = level;
    }

    /** The first free height above the column's topmost non-air block. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Every type counts water here; the game's ocean-floor types skip it.
        for (int y = heightAccessor.getMaxY(); y >= heightAccessor.getMinY(); y--) {
            if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return heightAccessor.getMinY();
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return getBaseHeight(x, z, type, heightAccessor, randomState) - 1;
    }
}
