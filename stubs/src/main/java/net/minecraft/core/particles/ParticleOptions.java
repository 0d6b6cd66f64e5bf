// Stand-in for the host's ParticleOptions: keeps the particle handed to sendParticles.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
