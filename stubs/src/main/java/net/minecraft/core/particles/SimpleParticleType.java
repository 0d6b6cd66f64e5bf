// Stand-in for the host's SimpleParticleType: keeps a particle type's id (particles are only
// handed to the host).
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record SimpleParticleType(Identifier id) implements ParticleOptions {
}
