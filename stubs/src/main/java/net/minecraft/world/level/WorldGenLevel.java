// Stand-in for the host's WorldGenLevel: keeps the level view handed to structure pieces.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel getLevel();
}
