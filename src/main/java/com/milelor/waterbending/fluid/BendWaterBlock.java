package com.milelor.waterbending.fluid;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;

/**
 * Liquid block for the bend water.
 *
 * <p>This is a plain {@link LiquidBlock} subclass with no additional behaviour
 * beyond its vanilla parent.</p>
 *
 * <p>Registered in {@link com.milelor.waterbending.init.ModBlocks}.</p>
 */
public class BendWaterBlock extends LiquidBlock {

    /**
     * Adds nothing to LiquidBlock; the given fluid decides all flow and rendering.
     */
    public BendWaterBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }
}
