// Stand-in for the host's FluidState: keeps a fluid with its amount (8 is full).
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return type.isSource(this); }
    public boolean is(Fluid fluid) { return type == fluid; }

    /**
     * Compares by value; the host's states are shared instances compared by identity.
     */
    @Override public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.getAmount() == getAmount();
    }

    @Override public int hashCode() { return type.hashCode() * 31 + getAmount(); }
}
