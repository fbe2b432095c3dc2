package net.tordevel.scp_core.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Random helpers scoped to the SCP framework, a thin layer over
 * Minecraft's {@code RandomSource}.
 */
public final class SCPRandom {
    private SCPRandom() {}

    /** Flip a biased coin. */
    public static boolean chance(RandomSource r, double p) {
        // Probabilities outside (0,1) are settled without drawing, so no random value is consumed.
        if (p <= 0) return false;
        if (p >= 1) return true;
        return r.m_188500_() < p;
    }

    public static boolean oneIn(RandomSource r, int n) {
        // n of 1 or less always returns true without drawing.
        return n <= 1 || r.m_188503_(n) == 0;
    }

    /** Inclusive int range: {@code between(r, 1, 5)} returns 1..5. */
    public static int between(RandomSource r, int min, int max) {
        // Equal or reversed bounds return min without drawing. E.g. between(r, 5, 2) → 5.
        if (max <= min) return min;
        return min + r.m_188503_(max - min + 1);
    }

    /** Double range: {@code between(r, 0.5, 1.5)}. */
    public static double between(RandomSource r, double min, double max) {
        return min + (r.m_188500_() * (max - min));
    }

    /** Uniformly random point within a sphere of the given radius (rejection sampling). */
    public static Vec3 pointInSphere(RandomSource r, Vec3 center, double radius) {
        double dx;
        double dy;
        double dz;
        do {
            // Draws from the enclosing cube and rejects the corners. About π/6 ≈ 52% of draws are
            // kept.
            dx = r.m_188500_() * 2 - 1;
            dy = r.m_188500_() * 2 - 1;
            dz = r.m_188500_() * 2 - 1;
        } while (!(dx * dx + dy * dy + dz * dz <= 1));
        // Scaling the unit-ball point keeps it uniform within the radius.
        return center.m_82520_(dx * radius, dy * radius, dz * radius);
    }

    /** Random BlockPos offset by up to {@code radius} in any axis. */
    public static BlockPos blockInCube(RandomSource r, BlockPos center, int radius) {
        // Axes are independent and inclusive, so this covers a (2r+1)³ cube, not a sphere.
        return center.m_7918_(
                between(r, -radius, radius),
                between(r, -radius, radius),
                between(r, -radius, radius));
    }
}
