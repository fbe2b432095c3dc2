package net.tordevel.scp_core.hume;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Geometry used by {@link HumeField}.
 */
public sealed interface HumeShape permits HumeShape.Sphere, HumeShape.Box {

    /**
     * @param center world-space center of the field
     * @param point  point being tested
     * @return {@code true} if {@code point} lies inside (or on the boundary of) the shape
     */
    boolean contains(Vec3 center, Vec3 point);

    /**
     * Normalised distance-from-edge value used as a falloff multiplier.
     * <ul>
     *   <li>Sphere: {@code 1 - dist/radius} clamped to {@code [0, 1]}.</li>
     *   <li>Box: {@code 1} inside the box, {@code 0} outside.</li>
     * </ul>
     */
    double normalizedDistanceFromEdge(Vec3 center, Vec3 point);

    /** World-space bounding box. */
    AABB bounds(Vec3 center);

    static HumeShape sphere(double radius) {
        // Negative radii become 0. Such a sphere contains only its center and has a falloff of 0
        // everywhere.
        return new Sphere(Math.max(0, radius));
    }

    static HumeShape box(BlockPos min, BlockPos max) {
        // Corners may be given in either order. Max gets +1 so the box covers whole blocks; for
        // example, (0,0,0) to (2,0,0) spans x 0–3, y 0–1, z 0–1.
        return new Box(
                new Vec3(Math.min(min.m_123341_(), max.m_123341_()),
                        Math.min(min.m_123342_(), max.m_123342_()),
                        Math.min(min.m_123343_(), max.m_123343_())),
                new Vec3(Math.max(min.m_123341_(), max.m_123341_()) + 1,
                        Math.max(min.m_123342_(), max.m_123342_()) + 1,
                        Math.max(min.m_123343_(), max.m_123343_()) + 1));
    }

    record Sphere(double radius) implements HumeShape {
        @Override
        public boolean contains(Vec3 center, Vec3 point) {
            // Comparing squared distances avoids a sqrt. Points exactly on the surface count as
            // inside.
            return point.m_82557_(center) <= radius * radius;
        }

        @Override
        public double normalizedDistanceFromEdge(Vec3 center, Vec3 point) {
            // Guards the division below. Example: radius 4 at distance 1 gives 0.75.
            if (radius <= 0) return 0;
            double d = Math.sqrt(point.m_82557_(center));
            return Math.max(0, 1 - d / radius);
        }

        @Override
        public AABB bounds(Vec3 center) {
            return AABB.m_165882_(center, radius * 2, radius * 2, radius * 2);
        }
    }

    /** Axis-aligned box. Faces are inclusive on {@code min} and {@code max}. */
    record Box(Vec3 min, Vec3 max) implements HumeShape {
        @Override
        public boolean contains(Vec3 center, Vec3 point) {
            // Box coordinates are already world-space, so center is ignored.
            return point.f_82479_ >= min.f_82479_ && point.f_82479_ <= max.f_82479_
                    && point.f_82480_ >= min.f_82480_ && point.f_82480_ <= max.f_82480_
                    && point.f_82481_ >= min.f_82481_ && point.f_82481_ <= max.f_82481_;
        }

        @Override
        public double normalizedDistanceFromEdge(Vec3 center, Vec3 point) {
            // Contained points count as 1.0 so the field delta lands fully.
            return contains(center, point) ? 1.0 : 0.0;
        }

        @Override
        public AABB bounds(Vec3 center) {
            return new AABB(min.f_82479_, min.f_82480_, min.f_82481_,
                    max.f_82479_, max.f_82480_, max.f_82481_);
        }
    }
}
