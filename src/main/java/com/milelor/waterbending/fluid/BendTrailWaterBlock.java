package com.milelor.waterbending.fluid;

import com.mojang.logging.LogUtils;
import com.milelor.waterbending.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

import org.slf4j.Logger;

/**
 * Liquid block for the bend trail water.
 *
 * <p>On its scheduled tick the block removes itself, leaving air behind.</p>
 *
 * <p>Registered in {@link com.milelor.waterbending.init.ModBlocks}.</p>
 */
public class BendTrailWaterBlock extends LiquidBlock {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Behaviour comes entirely from LiquidBlock; the fluid passed in decides how this block flows
     * and renders.
     */
    public BendTrailWaterBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        // The state passed in is re-read from the level so the block is only removed if it is
        // still bend trail water at this position.
        final BlockState blockState = level.getBlockState(pos);
        if (blockState.getBlock() == ModBlocks.BEND_TRAIL_WATER_BLOCK.get()) {
            // UPDATE_ALL updates neighbours and sends the change to clients, so surrounding water
            // can react to the gap.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
