package net.tordevel.scp_core.temperature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Registry of blocks that emit or absorb heat. A set of vanilla sources is
 * registered by {@link #registerDefaults}; addons can add their own via
 * {@link #register}. {@link #sampleAt} queries this registry to compute the
 * contribution from surrounding sources.
 * <p>
 * Positive deltas warm the cell; negative deltas cool it. Each entry also
 * carries a sampling radius — the distance over which the source's effect
 * fades from full to zero (linear falloff).
 *
 * <p><b>Conditional sources.</b> {@link #register(Block, int, int, int, Predicate)}
 * accepts a {@link Predicate} on {@link BlockState}; the other overloads match
 * unconditionally. Use this for on/off blocks — registration is per Block, so
 * a block with the {@code LIT} property can be made to only count when {@code LIT=true}.
 *
 * <p>Thread-safe: the registry is a {@link ConcurrentHashMap}. The max-radius
 * scan window is recomputed on each register / unregister to keep the sampler
 * bounds tight.
 */
public final class TemperatureSources {
    /**
     * A registered heat/cold source. {@code cap} (when positive) clamps the
     * aggregate contribution of this source type at a sampled point.
     *
     * <p>{@code stateFilter} gates whether the contribution applies for a given
     * {@link BlockState}.
     */
    public record Source(
            Block block,
            int delta,
            int radius,
            int cap,
            Predicate<BlockState> stateFilter) {
        /** Convenience: always-on. */
        public Source(Block block, int delta, int radius, int cap) {
            // A cap of 0 means the aggregate is never clamped.
            this(block, delta, radius, cap, s -> true);
        }

        /** Convenience: no contribution cap and always-on. */
        public Source(Block block, int delta, int radius) {
            this(block, delta, radius, 0, s -> true);
        }
    }

    /**
     * One entry per block, so registering a block again replaces its entry.
     */
    private static final ConcurrentMap<Block, Source> REGISTRY = new ConcurrentHashMap<>();

    /** Largest radius across all registered sources. Drives sampler window size. */
    private static volatile int maxRadius = 0;

    // ─── Registration ───────────────────────────────────────────────────────

    /** Register with no contribution cap and always-on state. */
    public static Source register(Block block, int delta, int radius) {
        return register(block, delta, radius, 0, s -> true);
    }

    /** Register with a per-source contribution cap. */
    public static Source register(Block block, int delta, int radius, int cap) {
        return register(block, delta, radius, cap, s -> true);
    }

    /**
     * Register with full control. {@code stateFilter} is consulted with each
     * matching block's {@link BlockState} during sampling; {@code null} means
     * always-on. Registering a block again replaces its previous entry.
     */
    public static Source register(Block block, int delta, int radius, int cap, Predicate<BlockState> stateFilter) {
        // Negative radius and cap are stored as 0. A null filter becomes always-on, so sampling
        // never tests null.
        Source s = new Source(block, delta, Math.max(0, radius), Math.max(0, cap),
                stateFilter == null ? s2 -> true : stateFilter);
        REGISTRY.put(block, s);
        // Runs after the put so the sampler window covers the new radius.
        recomputeMaxRadius();
        return s;
    }

    public static void unregister(Block block) {
        // Only rescans when an entry was actually removed.
        if (REGISTRY.remove(block) != null) recomputeMaxRadius();
    }

    public static int maxRadius() { return maxRadius; }

    /** Snapshot of all registered sources. */
    static List<Source> all() { return new ArrayList<>(REGISTRY.values()); }

    /** Whether {@code block} is registered as a heat or cold source. */
    public static boolean isSource(Block block) {
        // Null is answered here because ConcurrentHashMap rejects null keys.
        return block != null && REGISTRY.containsKey(block);
    }

    /** Lookup helper for tooltips / overlays. {@code null} for non-source blocks. */
    public static Source lookup(Block block) {
        // Null is answered here because ConcurrentHashMap rejects null keys.
        return block == null ? null : REGISTRY.get(block);
    }

    // ─── Sampling ───────────────────────────────────────────────────────────

    /**
     * Sample the registry at {@code point} and return the total delta applied.
     * Distances are from the source block's position to {@code point};
     * beyond {@code radius} the source contributes nothing. Within radius the
     * contribution scales linearly from full at the source to zero at the
     * edge, then optionally clamped to {@link Source#cap()}.
     *
     * <p>The scan window is bounded by {@link #maxRadius()}, so cheap when no
     * (or only short-range) sources are registered. Each matching position is also
     * gated by {@link Source#stateFilter()} so conditional sources only count
     * when their state matches.
     */
    static int sampleAt(Level level, BlockPos point) {
        // Reads the volatile once, so all three loops use one window even if a register call runs
        // mid-scan.
        int r = maxRadius;
        // A window of 0 returns 0 at once, so radius-0 sources contribute nothing.
        if (r == 0 || REGISTRY.isEmpty() || level == null || point == null) return 0;

        // Per-source clamped accumulators. Keyed by Block because a single
        // source type can be reached multiple times in the same window
        // (e.g. a pool of lava) — the cap applies to the source type's
        // aggregate, not to each contributing block.
        Map<Block, Integer> perType = null;
        // One mutable cursor is reused for every cell instead of allocating a position per block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scans a (2r+1)³ cube. E.g. r = 6 visits 13³ = 2197 cells.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.m_122178_(point.m_123341_() + dx, point.m_123342_() + dy, point.m_123343_() + dz);
                    if (!level.m_46749_(cursor)) continue;
                    BlockState state = level.m_8055_(cursor);
                    Source src = REGISTRY.get(state.m_60734_());
                    if (src == null) continue;
                    int radius = src.radius();
                    int distSq = dx * dx + dy * dy + dz * dz;
                    // Each source's own radius trims the cube to a sphere. Comparing squares skips
                    // the root for rejected cells.
                    if (distSq > radius * radius) continue;
                    // The state filter runs only after the cheaper distance check passes.
                    if (!src.stateFilter().test(state)) continue;
                    double dist = Math.sqrt(distSq);
                    // E.g. delta 40, radius 4, distance 2 → w 0.5 → 20 before attenuation.
                    double w = radius <= 0 ? 1.0 : (1.0 - (dist / radius));
                    // Insulating blocks between the source and the point
                    // scale the contribution down.
                    double attenuation = Insulators.computeAttenuation(level, cursor, point);
                    int contribution = (int) Math.round(src.delta() * w * attenuation);
                    // Rounding can drop weak, distant cells to 0; they never enter the map.
                    if (contribution == 0) continue;
                    // Created lazily, so a scan with no contributions allocates nothing.
                    if (perType == null) perType = new HashMap<>();
                    // Summed per block type so the cap applies to the type's total, not to each
                    // cell.
                    perType.merge(src.block(), contribution, Integer::sum);
                }
            }
        }
        if (perType == null) return 0;
        int sum = 0;
        for (Map.Entry<Block, Integer> e : perType.entrySet()) {
            // Looked up again because the entry may have been removed or replaced since the scan.
            // Removed types are dropped.
            Source src = REGISTRY.get(e.getKey());
            if (src == null) continue;
            int value = e.getValue();
            // The cap is symmetric. E.g. cap 30 clamps a total of -45 to -30 and +45 to +30.
            if (src.cap() > 0) {
                if (value > src.cap()) value = src.cap();
                if (value < -src.cap()) value = -src.cap();
            }
            sum += value;
        }
        return sum;
    }

    // ─── Internals ──────────────────────────────────────────────────────────

    private static void recomputeMaxRadius() {
        // Full rescan, because a removal can lower the maximum.
        int m = 0;
        for (Source s : REGISTRY.values()) if (s.radius() > m) m = s.radius();
        maxRadius = m;
    }

    // ─── Built-in (vanilla) sources ─────────────────────────────────────────

    /** Registers the vanilla heat / cold sources (block, delta, radius, cap). */
    public static void registerDefaults() {
        // States without the property never count as lit.
        Predicate<BlockState> isLit = s ->
                s.m_61138_(BlockStateProperties.f_61443_)
                        && s.m_61143_(BlockStateProperties.f_61443_);

        // Heat sources; the first two only count while lit.
        register(Blocks.f_50683_, 22, 5, 50,  isLit);
        register(Blocks.f_50684_, 14, 5, 40,  isLit);
        register(Blocks.f_49991_, 40, 4, 120);
        register(Blocks.f_50083_, 20, 3, 45);
        register(Blocks.f_50081_,  3, 2, 15);
        register(Blocks.f_50450_, 15, 3, 70);
        // Cold sources.
        register(Blocks.f_50126_, -8, 6, 30);
        register(Blocks.f_50354_,-18, 6, 30);
        register(Blocks.f_50568_,-28, 6, 30);
        register(Blocks.f_50127_, -5, 2, 20);
    }

    private TemperatureSources() {}
}
