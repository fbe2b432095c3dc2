// Stand-in for Minecraft 1.20.1 (stubs/): random number source backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);

    boolean m_188499_();

    static RandomSource m_216327_() { return wrap(new Random()); }

    static RandomSource m_216335_(long seed) { return wrap(new Random(seed)); }

    private static RandomSource wrap(Random r) {
        return new RandomSource() {
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public boolean m_188499_() { return r.nextBoolean(); }
        };
    }
}
