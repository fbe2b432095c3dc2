/*
 * Holds an immutable observation configuration for an entity target: a distance, two cone angles,
 * a tick interval, two flags and up to six callbacks. The nested Builder collects values through
 * chained setters, and build() hands it to the private constructor, which copies everything into
 * final fields. Only tickInterval is normalized during the copy.
 */
package net.tordevel.scp_core.sight;

/**
 * Per-watcher callback configuration. All fields optional, with defaults.
 *
 * <p>Instances are immutable after {@link Builder#build()} is called.
 */
public final class SightCallbacks {

    /**
     * Range and both cone angles are copied unchanged, with no check on sign or size.
     */
    public final double range;
    public final double fovConeDegrees;
    public final double lookConeDegrees;
    public final int tickInterval;
    public final boolean allowNonPlayerViewers;
    public final boolean precise;

    /**
     * Any callback whose setter was never called remains null here.
     */
    public final SightCallback onSeen;
    public final SightCallback onUnseen;
    public final SightCallback onLookedAt;
    public final SightCallback onLookAway;
    public final SightCallback whileLookedAt;
    public final SightCallback whileSeen;

    private SightCallbacks(Builder builder) {
        this.range = builder.range;
        this.fovConeDegrees = builder.fovConeDegrees;
        this.lookConeDegrees = builder.lookConeDegrees;
        // Raises any interval below 1 to 1; for example, 0 or -5 both become 1.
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
         * Defaults used for any value never set: range 32.0, cones 60.0 and 5.0, interval 2, both
         * flags off.
         */
        private double range = 32.0;
        private double fovConeDegrees = 60.0;
        private double lookConeDegrees = 5.0;
        private int tickInterval = 2;
        private boolean allowNonPlayerViewers = false;
        private boolean precise = false;

        private SightCallback onSeen;
        private SightCallback onUnseen;
        private SightCallback onLookedAt;
        private SightCallback onLookAway;
        private SightCallback whileLookedAt;
        private SightCallback whileSeen;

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

        public Builder tickInterval(int ticks) {
            // Stored without validation; the minimum of 1 is applied only at build time.
            this.tickInterval = ticks;
            return this;
        }

        /**
         * Off by default. Set to true to also allow non-player viewers.
         */
        public Builder allowNonPlayerViewers(boolean enabled) {
            this.allowNonPlayerViewers = enabled;
            return this;
        }

        /**
         * Enable more precise visibility sampling instead of a single check.
         */
        public Builder precise(boolean enabled) {
            this.precise = enabled;
            return this;
        }

        public Builder onSeen(SightCallback callback) {
            this.onSeen = callback;
            return this;
        }

        public Builder onUnseen(SightCallback callback) {
            this.onUnseen = callback;
            return this;
        }

        public Builder onLookedAt(SightCallback callback) {
            this.onLookedAt = callback;
            return this;
        }

        public Builder onLookAway(SightCallback callback) {
            this.onLookAway = callback;
            return this;
        }

        public Builder whileLookedAt(SightCallback callback) {
            this.whileLookedAt = callback;
            return this;
        }

        public Builder whileSeen(SightCallback callback) {
            this.whileSeen = callback;
            return this;
        }

        /**
         * Each call returns a separate instance built from the builder's state at that moment, so
         * later setter calls leave earlier instances unchanged.
         */
        public SightCallbacks build() {
            return new SightCallbacks(this);
        }
    }
}
