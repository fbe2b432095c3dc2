package net.tordevel.scp_core.hume;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registry of "natural" Hume emitters — blocks whose presence in the world
 * contributes a small, radius-bounded delta to local Hume.
 *
 * <p>The radius is Euclidean; the delta is applied at full strength at
 * distance 0 and tapered linearly to 0 at {@link Source#radius()}. Sampling
 * walks a cube of side 2*{@code maxRadius}+1 around the query point and only
 * happens when natural sources are enabled for the dimension.
 */
public final class NaturalHumeSources {

    public record Source(Block block, int delta, int radius) {
    }

    private static final ConcurrentMap<Block, Source> REGISTRY = new ConcurrentHashMap<>();
    private static volatile int maxRadius = 0;

    public static Source register(Block block, int delta, int radius) {
        // Registering a block again replaces its source. Radius is floored at 0.
        Source s = new Source(block, delta, Math.max(0, radius));
        REGISTRY.put(block, s);
        // maxRadius must track the largest radius, because sampleAt walks only that far.
        recomputeMaxRadius();
        return s;
    }

    public static void unregister(Block block) {
        if (REGISTRY.remove(block) != null) recomputeMaxRadius();
    }

    public static Source get(Block block) {
        return REGISTRY.get(block);
    }

    public static int maxRadius() {
        return maxRadius;
    }

    /** Snapshot of all registered sources. */
    static List<Source> all() {
        // Returns a copy, so changing the list does not touch the registry.
        return new ArrayList<>(REGISTRY.values());
    }

    /**
     * Sums the contribution of every registered source whose radius includes
     * {@code point}. Walks a (2*maxRadius+1)^3 cube around the point.
     */
    static int sampleAt(Level level, BlockPos point) {
        // Read once so the loop bounds stay fixed for this walk. With maxRadius 3 the walk visits
        // 7^3 = 343 positions.
        int r = maxRadius;
        if (REGISTRY.isEmpty() || level == null || point == null) return 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int sum = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.m_122178_(point.m_123341_() + dx, point.m_123342_() + dy, point.m_123343_() + dz);
                    if (!level.m_46749_(cursor)) continue;
                    BlockState state = level.m_8055_(cursor);
                    Source src = REGISTRY.get(state.m_60734_());
                    if (src == null) continue;
                    // Distance is checked against each source's own radius, so a short-radius
                    // source is skipped even inside the larger cube.
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist > src.radius()) continue;
                    // Linear falloff, rounded per block before summing. Example: delta 4, radius 3
                    // at distance 1 adds round(2.67) = 3, and at distance 3 it adds 0. A radius-0
                    // source matches only distance 0, at full delta.
                    double w = src.radius() <= 0 ? 1.0 : Math.max(0.0, 1.0 - dist / src.radius());
                    sum += (int) Math.round(src.delta() * w);
                }
            }
        }
        return sum;
    }

    private static void recomputeMaxRadius() {
        int m = 0;
        for (Source s : REGISTRY.values()) if (s.radius() > m) m = s.radius();
        maxRadius = m;
    }

    /**
     * Built-in defaults. Further sources can be added via {@link #register}.
     */
    public static void registerDefaults() {
        // Every default has radius 3, so maxRadius is at least 3 once these are registered.
        register(Blocks.f_50259_, -1, 3);
        register(Blocks.f_50443_, -4, 3);
        register(Blocks.f_50134_,  1, 3);
        register(Blocks.f_50197_,  4, 3);
    }

    private NaturalHumeSources() {
    }
}
