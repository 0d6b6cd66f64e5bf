package com.milelor.waterbending.fluid;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The water of the mega tornado's funnel: a plain block, not a liquid, so it neither flows nor
 * is taken for vanilla water. It has no behaviour of its own; {@code MegaTornadoHandler} places,
 * rebuilds and removes it.
 *
 * <p>Registered in {@link com.milelor.waterbending.init.ModBlocks}.</p>
 */
public class TornadoWaterBlock extends Block {

    /**
     * Density of the water at this block: 0 is the dense core, 7 the thin rim.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 7);

    public TornadoWaterBlock(BlockBehaviour.Properties properties) {
        // super builds the state definition through createBlockStateDefinition, so LEVEL already
        // exists when the line below sets it.
        super(properties);
        // A block placed from its default state starts as the dense core, level 0.
        this.registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
