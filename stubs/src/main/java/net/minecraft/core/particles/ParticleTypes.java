// Stand-in for the host's ParticleTypes: keeps the vanilla particles the mod sends, as plain holders.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType FALLING_WATER = of("falling_water");
    public static final SimpleParticleType RAIN = of("rain");
    public static final SimpleParticleType SOUL_FIRE_FLAME = of("soul_fire_flame");
    public static final SimpleParticleType SPLASH = of("splash");

    private ParticleTypes() {}

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
