// Stand-in for the host's BlockBehaviour: keeps the block properties (collision, replaceable,
// liquid, destroy time; the rest of the builder chain is accepted and ignored) and the
// overridable behaviour hooks the mod's blocks use.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.PushReaction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Runs when a tick scheduled for this block's position comes due. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean replaceable;
        boolean liquid;
        float destroyTime;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollision() { hasCollision = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties strength(float destroyTime) { return strength(destroyTime, destroyTime); }
        /**
         * Explosion resistance is dropped here; the game keeps it.
         */
        public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; return this; }
        public Properties pushReaction(PushReaction reaction) { return this; }
        public Properties noLootTable() { return this; }
        public Properties noTerrainParticles() { return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties sound(SoundType sound) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { return this; }
        public Properties setId(ResourceKey<Block> id) { return this; }
    }
}
