// Stand-in for the host's Fluid: keeps the fluid's identity and its default state.
package net.minecraft.world.level.material;

public abstract class Fluid {
    private final FluidState defaultFluidState = new FluidState(this, 8);

    public FluidState defaultFluidState() { return defaultFluidState; }

    public boolean isSource(FluidState state) { return false; }

    public boolean isSame(Fluid other) { return other == this; }
}
