package net.tordevel.scp_core.hume;

/**
 * Hume — a numeric value attached to a position in a dimension.
 *
 * <p>Baselines depend on the dimension — see {@link #OVERWORLD_DEFAULT}
 * / {@link #NETHER_DEFAULT} / {@link #END_DEFAULT}. Anomalies emit a
 * {@link HumeField} with a {@link HumeShape}.
 *
 * <p>This static API is intentionally tiny — it's a type bag.
 */
public final class Hume {

    private Hume() {}

    /** Baseline Hume for the overworld when no fields are active. */
    public static final int OVERWORLD_DEFAULT = 32;
    /**
     * Baselines lie inside [MIN, MAX], so clamp leaves them unchanged.
     */
    public static final int NETHER_DEFAULT    = 79;
    public static final int END_DEFAULT       = 12;

    /** Lower bound applied by {@link #clamp}. */
    public static final int MIN = 0;
    /** Upper bound applied by {@link #clamp}. */
    public static final int MAX = 1000;

    /** Clamp a raw stacked value into [MIN, MAX]. */
    public static int clamp(int v) {
        // Example: -5 gives 0, 1200 gives 1000, 32 stays 32.
        return v < MIN ? MIN : (v > MAX ? MAX : v);
    }
}
