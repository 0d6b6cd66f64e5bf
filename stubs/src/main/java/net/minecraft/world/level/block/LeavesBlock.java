// Stand-in for the host's LeavesBlock: keeps the leaves block type with its persistent and
// waterlogged state properties, both false by default as in the game.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class LeavesBlock extends Block {
    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.PERSISTENT, false)
                .setValue(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The game's leaves also have a distance property; this stub has none.
        builder.add(BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED);
    }
}
