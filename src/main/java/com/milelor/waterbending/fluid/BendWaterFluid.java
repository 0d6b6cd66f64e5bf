package com.milelor.waterbending.fluid;

import com.milelor.waterbending.init.ModFluids;

import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

/**
 * The water that bending places. It looks and behaves like water but is a fluid of its own, so
 * the abilities can tell it from vanilla water by identity and clear it again.
 *
 * <p>{@link Source} and {@link Flowing} are left open: NeoForge subclasses them to attach its
 * fluid type, Fabric registers them as they are.</p>
 */
public abstract class BendWaterFluid extends FlowingFluid {

    /**
     * Source and flowing point at each other through ModFluids, so each converts to the other. The
     * holders are null before registration, so calling these earlier throws.
     */
    @Override
    public Fluid getFlowing() {
        return ModFluids.BEND_WATER_FLOWING.get();
    }

    @Override
    public Fluid getSource() {
        return ModFluids.BEND_WATER_SOURCE.get();
    }

    public static class Source extends BendWaterFluid {
    }

    public static class Flowing extends BendWaterFluid {
    }
}
