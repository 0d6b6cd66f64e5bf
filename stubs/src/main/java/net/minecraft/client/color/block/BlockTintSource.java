// Stand-in for the host's BlockTintSource: keeps the colour a block state is tinted with.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockTintSource {
    int color(BlockState state);
}
