package net.tordevel.scp_core.temperature;

/**
 * Shared temperature scale constants for the whole mod.
 *
 * All temperature values are signed Celsius ints.
 * {@link #MIN} / {@link #MAX} are practical hard caps.
 *
 * Damage / gameplay thresholds:
 *  - {@link #FREEZE_THRESHOLD}: below this → freeze damage.
 *  - {@link #IDEAL_BODY_TEMP}: ideal comfort body temp.
 *  - {@link #BURN_THRESHOLD}: above this → burn damage.
 */
public final class Temperature {

    private Temperature() {}

    /** Absolute floor. */
    public static final int MIN = -200;

    /** Absolute ceiling. */
    public static final int MAX = 500;

    /** Below this body temp, freeze damage applies. */
    public static final int FREEZE_THRESHOLD = -12;

    /** Above this body temp, burn damage applies. */
    public static final int BURN_THRESHOLD = 32;

    /** Ideal comfort body temp. */
    public static final int IDEAL_BODY_TEMP = 20;

    /** Clamp an integer into the valid temperature range. */
    public static int clamp(int v) {
        // Values outside [MIN, MAX] snap to the nearest cap, so -250 becomes -200 and 600 becomes
        // 500. Anything in range is returned unchanged.
        if (v < MIN) return MIN;
        if (v > MAX) return MAX;
        return v;
    }
}
