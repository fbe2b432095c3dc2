package net.tordevel.scp_core.temperature;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Heat field applied to the area inside its {@link TemperatureShape}.
 *
 * <h2>Mutation model</h2>
 * <p>All fields are immutable after {@link Builder#build()}. To change a
 * field's delta, shape, position, etc., build a fresh field.
 *
 * <h2>Sources</h2>
 * <ul>
 *   <li>{@link Builder#on(Entity)} — follows a moving entity.</li>
 *   <li>{@link Builder#at(Level, BlockPos)} — pinned to a static position.</li>
 *   <li>{@link Builder#inDimension(Level)} + {@link TemperatureShape.Box} —
 *       field with no anchor; centered on the box.</li>
 * </ul>
 *
 * <h2>Fade mode</h2>
 * <p>The field's effective delta at point {@code p} is:
 * <pre>
 * fade == false → delta           (everything inside shape is equally affected)
 * fade == true  → delta × w(p)    where w is the shape's normalized distance from its edge
 * </pre>
 */
public final class TemperatureField {

    /**
     * The counter is shared by all fields and atomic, so ids are unique even when fields are built
     * on different threads. The first id is 1.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1L);

    /** Process-monotonic id. Stable for the lifetime of this instance. */
    public final long id = NEXT_ID.getAndIncrement();

    /** Static-source dimension. Null when {@link #entity} is set. */
    public final ResourceKey<Level> staticDim;

    /** Static-source position. Null when {@link #entity} is set or {@code shape} is a Box with no pinned anchor. */
    @Nullable public final BlockPos staticPos;

    /** Optional follow-source; when set, the field is centered on the entity's position. */
    @Nullable public final Entity entity;

    /** World-space volume. */
    public final TemperatureShape shape;

    /** Signed delta applied inside the shape (when {@link #absolute} is null). */
    public final int delta;

    /** Absolute temperature. {@code null} = additive mode (use {@link #delta}). */
    @Nullable public final Integer absolute;

    /** When true, the field's effect fades toward the rim of its shape. */
    public final boolean fade;

    /** Source attribution object. */
    @Nullable public final Object source;

    /**
     * Values are copied out of the builder, so changing or reusing the builder afterwards does not
     * affect this field.
     */
    private TemperatureField(Builder b) {
        this.staticDim = b.staticDim;
        this.staticPos = b.staticPos;
        this.entity = b.entity;
        // shape is mandatory
        this.shape = Objects.requireNonNull(b.shape, "shape");
        this.delta = b.delta;
        this.absolute = b.absolute;
        this.fade = b.fade;
        this.source = b.source;

        // Must be anchored at SOMETHING: an entity, or a staticDim plus either
        // a staticPos or a Box shape.
        if (entity == null && (staticDim == null || staticPos == null && !(shape instanceof TemperatureShape.Box))) {
            // Valid anchors are an entity, a staticDim with a staticPos, or a staticDim with a Box
            // shape. A missing shape has already failed above with a NullPointerException.
            throw new IllegalStateException(
                "TemperatureField needs either entity() or static(level,pos) \u2014 or a Box shape with static(level)");
        }
    }

    /** Public read of the field's center in world space (entity pos, or box center, or static pos). */
    public Vec3 center() {
        // An entity overrides any box or static position, and the center follows the entity on
        // every call.
        if (entity != null) return entity.m_20182_();
        // A Box is checked before staticPos, so a Box field built with at(level, pos) is centered
        // on the box, not on pos.
        if (shape instanceof TemperatureShape.Box box) {
            return box.min().m_82549_(box.max()).m_82490_(0.5);
        }
        // This is reached only with no entity and a non-Box shape, which the constructor allows
        // only when staticPos is set.
        return Vec3.m_82512_(Objects.requireNonNull(staticPos));
    }

    /** Resolve the dimension this field lives in. */
    @Nullable
    public ResourceKey<Level> dimension() {
        // This follows the entity's current level, so the dimension can change if the entity moves
        // between levels.
        if (entity != null) return entity.m_9236_().m_46472_();
        return staticDim;
    }

    /**
     * Effective delta at {@code point} given the field's shape + fade flag.
     * Returns 0 when {@code point} is outside the shape.
     */
    public int effectiveDeltaAt(Vec3 point) {
        // The center is recomputed on each call, so entity-anchored fields test against the
        // entity's current position.
        Vec3 c = center();
        if (!shape.contains(c, point)) return 0;
        // absolute() sets delta to 0, so in absolute mode this returns 0 for every point inside
        // the shape.
        if (!fade) return delta;
        double w = shape.normalizedDistanceFromEdge(c, point);
        // Math.round rounds halves up. Delta 10 at w 0.25 gives 2.5, which becomes 3, while delta
        // -10 gives -2.5, which becomes -2.
        return (int) Math.round(delta * w);
    }

    /** Quick "is point inside the shape" test, used by callers that don't want to compute deltas. */
    public boolean contains(Vec3 point) {
        return shape.contains(center(), point);
    }

    // ────────────────────────────────────────────────────────
    //  Builder
    // ────────────────────────────────────────────────────────

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        ResourceKey<Level> staticDim;
        BlockPos staticPos;
        Entity entity;
        TemperatureShape shape;
        int delta;
        Integer absolute;
        boolean fade;
        Object source;

        public Builder at(Level level, BlockPos pos) {
            this.staticDim = level.m_46472_();
            this.staticPos = pos.m_7949_();
            this.entity = null;
            return this;
        }

        /** Anchor at a level with no specific position — pass a Box shape. */
        public Builder inDimension(Level level) {
            // This leaves staticPos as it was, so calling it after at() keeps that position.
            this.staticDim = level.m_46472_();
            this.entity = null;
            return this;
        }

        public Builder on(Entity e) {
            this.entity = e;
            this.staticDim = null;
            this.staticPos = null;
            return this;
        }

        public Builder shape(TemperatureShape s) { this.shape = s; return this; }

        public Builder sphere(double radius) { this.shape = TemperatureShape.sphere(radius); return this; }

        public Builder box(BlockPos min, BlockPos max) { this.shape = TemperatureShape.box(min, max); return this; }

        /**
         * delta and absolute clear each other, so whichever is called last decides the mode.
         */
        public Builder delta(int delta) { this.delta = delta; this.absolute = null; return this; }

        /** Sets an absolute temperature for the field and clears {@link #delta}. */
        public Builder absolute(int temp) { this.absolute = temp; this.delta = 0; return this; }

        public Builder fade(boolean on) { this.fade = on; return this; }

        public Builder source(Object source) { this.source = source; return this; }

        /**
         * Throws NullPointerException without a shape and IllegalStateException without a valid
         * anchor.
         */
        public TemperatureField build() {
            return new TemperatureField(this);
        }
    }
}
