package net.tordevel.scp_core.hume;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One active Hume emitter. Anchored by either a block position /
 * dimension (static field) or an entity (entity field).
 *
 * <p>Use the nested {@link Builder} to define intensity + shape; the
 * constructor validates anchor combinations.
 */
public final class HumeField {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /**
     * Ids are unique only within one run, starting at 1. They are not persisted.
     */
    public final long id = NEXT_ID.getAndIncrement();

    /**
     * Static anchor — {@code null} when this is an entity field.
     * (For entity fields the dimension and center come from the entity.)
     */
    public final ResourceKey<Level> staticDim;
    public final @Nullable BlockPos staticPos;

    /** Entity anchor — {@code null} when this is a static field. */
    public final @Nullable Entity entity;

    public final HumeShape shape;

    /**
     * Signed delta applied on top of the baseline. Positive values
     * raise Hume, negative values lower it. Set to 0 by
     * {@link Builder#absolute(int)}.
     */
    public final int delta;

    /**
     * Optional absolute value for the field; {@code null} unless set
     * via {@link Builder#absolute(int)}.
     */
    public final @Nullable Integer absolute;

    /**
     * When true, the contributed delta is scaled by the shape's
     * normalized distance from its edge.
     */
    public final boolean fade;

    /** Opaque tag identifying who created this field. */
    public final @Nullable Object source;

    private HumeField(Builder b) {
        this.staticDim = b.staticDim;
        this.staticPos = b.staticPos;
        this.entity    = b.entity;
        // A missing shape fails at build() with a NullPointerException before the anchor checks
        // run.
        this.shape     = Objects.requireNonNull(b.shape, "shape");
        this.delta     = b.delta;
        this.absolute  = b.absolute;
        this.fade      = b.fade;
        this.source    = b.source;

        // A field needs an entity, or a dimension plus either a pos or a Box shape. Example:
        // inDimension(level) with a sphere and no pos throws here.
        if (entity == null && (staticDim == null || (staticPos == null && !(shape instanceof HumeShape.Box)))) {
            // Box-shaped static fields don't need an explicit pos — the
            // box is self-anchored. Any other shape must provide one.
            throw new IllegalStateException(
                    "HumeField needs either entity() or static(level,pos) — or a Box shape with static(level)");
        }
    }

    /** Center of this field as it currently exists in world space. */
    public Vec3 center() {
        // Follows the entity's position every call, so entity fields move with it.
        if (entity != null) return entity.position();
        if (shape instanceof HumeShape.Box box) {
            // A Box is centered on its own corners and ignores staticPos. Example: min (0,0,0) and
            // max (10,4,10) give (5,2,5).
            return box.min().add(box.max()).scale(0.5D);
        }
        return Vec3.atCenterOf(Objects.requireNonNull(staticPos));
    }

    /** Dimension this field currently lives in (entity's current dim if attached). */
    public @Nullable ResourceKey<Level> dimension() {
        // Follows the entity across dimension changes.
        if (entity != null) return entity.level().dimension();
        return staticDim;
    }

    /** Contribution this field makes to the total at {@code point}. */
    public int effectiveDeltaAt(Vec3 point) {
        Vec3 c = center();
        // Only delta is used here. A field built with absolute() has delta 0, so it contributes 0
        // through this method.
        if (!shape.contains(c, point)) return 0;
        if (!fade) return delta;
        double w = shape.normalizedDistanceFromEdge(c, point);
        // Math.round rounds halves upward. Delta 5 at weight 0.5 gives 3, delta -5 gives -2, and
        // delta 3 at weight 0.25 gives 1.
        return (int) Math.round(delta * w);
    }

    public boolean contains(Vec3 point) {
        return shape.contains(center(), point);
    }

    // ── Builder ─────────────────────────────────────────────────────

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        ResourceKey<Level> staticDim;
        BlockPos staticPos;
        Entity   entity;
        HumeShape shape;
        int delta;
        Integer absolute;
        boolean fade;
        Object source;

        public Builder at(Level level, BlockPos pos) {
            this.staticDim = level.dimension();
            this.staticPos = pos.immutable();
            this.entity = null;
            return this;
        }

        /**
         * Attach this field to the given dimension without a center
         * (use with shapes that carry their own coordinates, e.g.
         * {@link HumeShape.Box}). Clears any entity anchor; a pos set
         * earlier via {@link #at(Level, BlockPos)} is kept.
         */
        public Builder inDimension(Level level) {
            // A pos left over from an earlier at() is kept. For non-Box shapes it still acts as
            // the center.
            this.staticDim = level.dimension();
            this.entity = null;
            return this;
        }

        /**
         * Each anchor call clears the other anchor, so the last anchor call decides the field's
         * kind.
         */
        public Builder on(Entity e) {
            this.entity = e;
            this.staticDim = null;
            this.staticPos = null;
            return this;
        }

        public Builder shape(HumeShape s) { this.shape = s; return this; }
        public Builder sphere(double radius) { this.shape = HumeShape.sphere(radius); return this; }
        public Builder box(BlockPos min, BlockPos max) {
            this.shape = HumeShape.box(min, max); return this;
        }

        public Builder delta(int delta) { this.delta = delta; this.absolute = null; return this; }
        /**
         * delta and absolute exclude each other, and the last call wins.
         */
        public Builder absolute(int level) { this.absolute = level; this.delta = 0; return this; }
        public Builder fade(boolean on) { this.fade = on; return this; }

        /** Tag identifying who created this field. */
        public Builder source(Object source) { this.source = source; return this; }

        public HumeField build() {
            return new HumeField(this);
        }
    }
}
