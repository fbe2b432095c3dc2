package net.tordevel.scp_core.temperature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 3D shape an SCP's {@link TemperatureField} carves out of the world.
 * <p>
 * A shape is a pure geometric primitive — it answers two questions given a
 * centre point and a query point: <em>is this point inside?</em> and
 * <em>how far from the edge is it?</em> The distance-from-edge result drives
 * falloff.
 *
 * <p>Create shapes via the {@link #sphere} / {@link #box} factory methods.
 */
public sealed interface TemperatureShape permits TemperatureShape.Sphere, TemperatureShape.Box {
    /** Whether {@code point} is inside the shape, given the shape is anchored at {@code center}. */
    boolean contains(Vec3 center, Vec3 point);

    /**
     * Normalized distance from the shape's edge to {@code point}, in [0..1].
     * Points outside the shape return 0.0 — callers check {@link #contains}
     * explicitly when they want to short-circuit.
     */
    double normalizedDistanceFromEdge(Vec3 center, Vec3 point);

    /** Axis-aligned bounding box anchored at {@code center}. */
    AABB bounds(Vec3 center);

    // ─── Factories ──────────────────────────────────────────────────────────

    static TemperatureShape sphere(double radius) {
        // Negative radii become 0: a sphere that contains only its centre point and whose falloff
        // is always 0.
        return new Sphere(Math.max(0, radius));
    }

    static TemperatureShape box(BlockPos min, BlockPos max) {
        // Corners may come in any order. Each axis is sorted, and max gets +1 so both end blocks
        // are fully covered. E.g. (0,0,0)..(2,0,0) spans x 0 to 3.
        return new Box(
                new Vec3(Math.min(min.m_123341_(), max.m_123341_()),
                        Math.min(min.m_123342_(), max.m_123342_()),
                        Math.min(min.m_123343_(), max.m_123343_())),
                new Vec3(Math.max(min.m_123341_(), max.m_123341_()) + 1,
                        Math.max(min.m_123342_(), max.m_123342_()) + 1,
                        Math.max(min.m_123343_(), max.m_123343_()) + 1));
    }

    // ─── Implementations ────────────────────────────────────────────────────

    /** Sphere around the centre; falloff is 1.0 at the centre, 0.0 at the edge, linear between. */
    record Sphere(double radius) implements TemperatureShape {
        @Override
        public boolean contains(Vec3 center, Vec3 point) {
            // Compared against radius squared. A point exactly on the surface counts as inside.
            return point.m_82557_(center) <= radius * radius;
        }

        @Override
        public double normalizedDistanceFromEdge(Vec3 center, Vec3 point) {
            // Guards the division below, so a zero radius gives no falloff.
            if (radius <= 0) return 0;
            double d = Math.sqrt(point.m_82557_(center));
            // Clamped because points outside give a negative value. E.g. radius 4, distance 1 →
            // 0.75.
            return Math.max(0, 1 - d / radius);
        }

        @Override
        public AABB bounds(Vec3 center) {
            // Each axis gets twice the radius, the full diameter around center.
            return AABB.m_165882_(center, radius * 2, radius * 2, radius * 2);
        }
    }

    /**
     * Axis-aligned box between world-space corners {@code min} and {@code max};
     * ignores the centre and has no falloff (1.0 inside, 0.0 outside).
     */
    record Box(Vec3 min, Vec3 max) implements TemperatureShape {
        @Override
        public boolean contains(Vec3 center, Vec3 point) {
            // Both faces are inclusive, so points on the +1 max face count as inside.
            return point.f_82479_ >= min.f_82479_ && point.f_82479_ <= max.f_82479_
                    && point.f_82480_ >= min.f_82480_ && point.f_82480_ <= max.f_82480_
                    && point.f_82481_ >= min.f_82481_ && point.f_82481_ <= max.f_82481_;
        }

        @Override
        public double normalizedDistanceFromEdge(Vec3 center, Vec3 point) {
            // No gradient: any inside point gets full strength.
            return contains(center, point) ? 1.0 : 0.0;
        }

        @Override
        public AABB bounds(Vec3 center) {
            // center is ignored; the box stays fixed in world space.
            return new AABB(min.f_82479_, min.f_82480_, min.f_82481_, max.f_82479_, max.f_82480_, max.f_82481_);
        }
    }
}
