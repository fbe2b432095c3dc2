// Stand-in for Minecraft 1.20.1 (stubs/): the particle kinds the sources name.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("cloud");

    private ParticleTypes() {}
}
