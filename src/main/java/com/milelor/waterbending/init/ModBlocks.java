/*
 * Public static suppliers, one per block the mod adds, which the fluid blocks and items read to
 * compare block states. None is initialised here, so each stays null until assigned, and calling
 * get() before then throws.
 */
package com.milelor.waterbending.init;

import com.milelor.waterbending.fluid.BendTrailWaterBlock;
import com.milelor.waterbending.fluid.BendWaterBlock;
import com.milelor.waterbending.fluid.TornadoWaterBlock;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * Holders for every block added by Waterbending.
 */
public class ModBlocks {
    public static Supplier<BendWaterBlock> BEND_WATER_BLOCK;
    /**
     * The trail water's tick compares the block at its position against this before replacing it
     * with air.
     */
    public static Supplier<BendTrailWaterBlock> BEND_TRAIL_WATER_BLOCK;
    public static Supplier<TornadoWaterBlock> TORNADO_WATER_BLOCK;
    public static Supplier<Block> TIDEBORN_DRAINAGE_GLYPH;
    public static Supplier<Block> TIDEBORN_CONDUIT_STONE;
    public static Supplier<Block> TIDEBORN_INSCRIPTION;
    public static Supplier<Block> ASHWALKER_BRICK;
    public static Supplier<Block> ASHWALKER_BRICK_CRACKED;
    public static Supplier<Block> ASHWALKER_BRICK_MOSSY;
    public static Supplier<Block> TIDEBORN_CHANNEL;
    public static Supplier<Block> TIDEBORN_CHANNEL_CORNER;
    public static Supplier<Block> WELLSPRING_RIM;
}
