// Stand-in for the host's Fluid: keeps the fluid's identity and its default state.
package net.minecraft.world.level.material;

import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    private final FluidState defaultFluidState = new FluidState(this, 8);

    public FluidState defaultFluidState() { return defaultFluidState; }

    public boolean isSource(FluidState state) { return false; }

    /** NeoForge's addition: the fluid type this fluid belongs to; the game's own fluids name none here. */
    public FluidType getFluidType() { return null; }

    public boolean isSame(Fluid other) { return other == this; }
}
