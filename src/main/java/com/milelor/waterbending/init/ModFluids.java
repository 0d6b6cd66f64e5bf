package com.milelor.waterbending.init;

import com.milelor.waterbending.fluid.BendTrailWaterFluid;
import com.milelor.waterbending.fluid.BendWaterFluid;

import java.util.function.Supplier;

import net.neoforged.neoforge.fluids.FluidType;

/**
 * Holders for the fluids added by Waterbending, and for their NeoForge fluid types.
 */
public class ModFluids {
    /**
     * Only NeoForge fills the fluid types; on Fabric they stay null.
     */
    public static Supplier<FluidType> BEND_WATER_TYPE;
    /**
     * Null on Fabric, so code shared by both loaders must not read either type holder.
     */
    public static Supplier<FluidType> BEND_TRAIL_WATER_TYPE;
    /**
     * Null until registration assigns them, like the holders in ModBlocks.
     */
    public static Supplier<BendWaterFluid.Source> BEND_WATER_SOURCE;
    public static Supplier<BendWaterFluid.Flowing> BEND_WATER_FLOWING;
    /**
     * The trail pair differs from the bend pair, so the two waters compare unequal by identity.
     */
    public static Supplier<BendTrailWaterFluid.Source> BEND_TRAIL_WATER_SOURCE;
    public static Supplier<BendTrailWaterFluid.Flowing> BEND_TRAIL_WATER_FLOWING;
}
