/*
 * Defines the four concrete fluid classes, each of which only overrides getFluidType to return its
 * NeoForge fluid type. The source and flowing forms of a fluid return the same type, so NeoForge
 * treats them as one fluid in two states.
 */
package com.milelor.waterbending.neoforge;

import com.milelor.waterbending.fluid.BendTrailWaterFluid;
import com.milelor.waterbending.fluid.BendWaterFluid;
import com.milelor.waterbending.init.ModFluids;

import net.neoforged.neoforge.fluids.FluidType;

/**
 * Classes concrètes des fluides, reliées à leur FluidType NeoForge.
 */
public class NeoForgeFluids {

    /**
     * The type is fetched with get() on each call rather than stored in a field.
     */
    public static class BendWaterSource extends BendWaterFluid.Source {
        @Override public FluidType getFluidType() { return ModFluids.BEND_WATER_TYPE.get(); }
    }

    public static class BendWaterFlowing extends BendWaterFluid.Flowing {
        @Override public FluidType getFluidType() { return ModFluids.BEND_WATER_TYPE.get(); }
    }

    public static class BendTrailWaterSource extends BendTrailWaterFluid.Source {
        @Override public FluidType getFluidType() { return ModFluids.BEND_TRAIL_WATER_TYPE.get(); }
    }

    public static class BendTrailWaterFlowing extends BendTrailWaterFluid.Flowing {
        @Override public FluidType getFluidType() { return ModFluids.BEND_TRAIL_WATER_TYPE.get(); }
    }
}
