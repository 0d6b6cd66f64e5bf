// Stand-in for the host's FlowingFluid: keeps the source/flowing pair of a liquid.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /**
     * Both drop the falling flag, which the host stores in the state.
     */
    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState();
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(getFlowing(), amount);
    }

    @Override public boolean isSource(FluidState state) {
        return state.getType() == getSource();
    }

    @Override public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }
}
