/*
 * Holds an immutable observation configuration for a block target: a distance, two cone angles, an
 * aim margin, a tick interval, two flags and up to six callbacks. Values are gathered on the
 * nested Builder through chained setters and copied once into final fields by build(), which is
 * the only path to an instance. Only lookSize and tickInterval are normalized during that copy;
 * every other value passes through exactly as given.
 */
package net.tordevel.scp_core.sight;

/**
 * Per-block observation callbacks. Analogous to {@link SightCallbacks} but
 * targeting a block position instead of an entity.
 */
public final class BlockSightCallbacks {

    /**
     * Copied unchanged from the builder (default 32.0); neither this nor the two cone angles below
     * are checked for sign or range.
     */
    public final double range;
    public final double fovConeDegrees;
    public final double lookConeDegrees;
    /**
     * Aim-sensitivity margin for the look callbacks, as a fraction of the
     * block size. Clamped to [0, 1]; default {@code 0.85}.
     */
    public final double lookSize;
    public final int tickInterval;
    public final boolean allowNonPlayerViewers;
    public final boolean precise;

    /**
     * Each of the six callbacks stays null unless its builder setter was called, so code reading
     * these fields sees null for any event left unconfigured.
     */
    public final BlockSightCallback onSeen;
    public final BlockSightCallback onUnseen;
    public final BlockSightCallback onLookedAt;
    public final BlockSightCallback onLookAway;
    public final BlockSightCallback whileLookedAt;
    public final BlockSightCallback whileSeen;

    private BlockSightCallbacks(Builder builder) {
        this.range = builder.range;
        this.fovConeDegrees = builder.fovConeDegrees;
        this.lookConeDegrees = builder.lookConeDegrees;
        // Clamps into [0, 1]: a builder value of 1.3 becomes 1.0, and -0.2 becomes 0.0.
        this.lookSize = Math.max(0.0, Math.min(1.0, builder.lookSize));
        // Forces at least 1, so 0 or a negative interval becomes 1, while the default 2 is kept as
        // is.
        this.tickInterval = Math.max(1, builder.tickInterval);
        this.allowNonPlayerViewers = builder.allowNonPlayerViewers;
        this.precise = builder.precise;
        this.onSeen = builder.onSeen;
        this.onUnseen = builder.onUnseen;
        this.onLookedAt = builder.onLookedAt;
        this.onLookAway = builder.onLookAway;
        this.whileLookedAt = builder.whileLookedAt;
        this.whileSeen = builder.whileSeen;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Defaults apply to any setter that is never called; they match SightCallbacks.Builder,
         * plus the lookSize default of 0.85 that only this class has.
         */
        private double range = 32.0;
        private double fovConeDegrees = 60.0;
        private double lookConeDegrees = 5.0;
        private double lookSize = 0.85;
        private int tickInterval = 2;
        private boolean allowNonPlayerViewers = false;
        private boolean precise = false;

        private BlockSightCallback onSeen;
        private BlockSightCallback onUnseen;
        private BlockSightCallback onLookedAt;
        private BlockSightCallback onLookAway;
        private BlockSightCallback whileLookedAt;
        private BlockSightCallback whileSeen;

        public Builder range(double blocks) {
            this.range = blocks;
            return this;
        }

        public Builder fovCone(double halfDegrees) {
            this.fovConeDegrees = halfDegrees;
            return this;
        }

        public Builder lookCone(double halfDegrees) {
            this.lookConeDegrees = halfDegrees;
            return this;
        }

        /** See {@link BlockSightCallbacks#lookSize}. Clamped to [0, 1]. */
        public Builder lookSize(double sizeFraction) {
            // Stored raw; the builder may hold a value outside [0, 1] until the constructor clamps
            // it.
            this.lookSize = sizeFraction;
            return this;
        }

        public Builder tickInterval(int ticks) {
            // Stored raw; a value below 1 is only raised to 1 when build() runs.
            this.tickInterval = ticks;
            return this;
        }

        /**
         * Off by default. Set true to include non-player eyes as viewers too.
         */
        public Builder allowNonPlayerViewers(boolean enabled) {
            this.allowNonPlayerViewers = enabled;
            return this;
        }

        /** See {@link SightCallbacks.Builder#precise}. */
        public Builder precise(boolean enabled) {
            this.precise = enabled;
            return this;
        }

        public Builder onSeen(BlockSightCallback callback) {
            this.onSeen = callback;
            return this;
        }

        public Builder onUnseen(BlockSightCallback callback) {
            this.onUnseen = callback;
            return this;
        }

        public Builder onLookedAt(BlockSightCallback callback) {
            this.onLookedAt = callback;
            return this;
        }

        public Builder onLookAway(BlockSightCallback callback) {
            this.onLookAway = callback;
            return this;
        }

        public Builder whileLookedAt(BlockSightCallback callback) {
            this.whileLookedAt = callback;
            return this;
        }

        public Builder whileSeen(BlockSightCallback callback) {
            this.whileSeen = callback;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so the same builder
         * can be adjusted and built again without changing instances already returned.
         */
        public BlockSightCallbacks build() {
            return new BlockSightCallbacks(this);
        }
    }
}
