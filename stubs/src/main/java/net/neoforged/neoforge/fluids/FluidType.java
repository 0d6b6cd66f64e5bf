// Stand-in for NeoForge's FluidType: keeps a fluid type's physical properties.
package net.neoforged.neoforge.fluids;

/**
 * NeoForge's FluidType exposes these properties through getters; this stub only stores them.
 */
public class FluidType {
    private final Properties properties;

    public FluidType(Properties properties) {
        this.properties = properties;
    }

    public static final class Properties {
        private int density = 1000;
        private int viscosity = 1000;
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean supportsBoating;

        public static Properties create() { return new Properties(); }

        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties canSwim(boolean canSwim) { this.canSwim = canSwim; return this; }
        public Properties canDrown(boolean canDrown) { this.canDrown = canDrown; return this; }
        public Properties supportsBoating(boolean supportsBoating) { this.supportsBoating = supportsBoating; return this; }
    }
}
