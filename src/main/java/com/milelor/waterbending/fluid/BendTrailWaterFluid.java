package com.milelor.waterbending.fluid;

import com.milelor.waterbending.init.ModFluids;

import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

/**
 * The short-lived water left behind by surfing and by parting. It is a fluid of its own, apart
 * from bend water, so it can be told apart by identity; the block holding it removes itself on
 * its scheduled tick (see {@link BendTrailWaterBlock}).
 *
 * <p>{@link Source} and {@link Flowing} are left open: NeoForge subclasses them to attach its
 * fluid type, Fabric registers them as they are.</p>
 */
public abstract class BendTrailWaterFluid extends FlowingFluid {

    /**
     * Both forms answer through the ModFluids holders, which are null until registration, so these
     * must not be called earlier. Holders kept apart from bend water's make trail water a fluid of
     * its own.
     */
    @Override
    public Fluid getFlowing() {
        return ModFluids.BEND_TRAIL_WATER_FLOWING.get();
    }

    @Override
    public Fluid getSource() {
        return ModFluids.BEND_TRAIL_WATER_SOURCE.get();
    }

    public static class Source extends BendTrailWaterFluid {
    }

    public static class Flowing extends BendTrailWaterFluid {
    }
}
