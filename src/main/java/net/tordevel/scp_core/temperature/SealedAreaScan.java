package net.tordevel.scp_core.temperature;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Walks from a seed point outward, BFS-ing through "interior space"
 * (air, blocks registered with {@link BlockReactions}, and blocks without a
 * collision shape) but stopping at the first <em>wall</em> block — anything
 * else with a collision shape, OR a registered {@link Insulators} material
 * (insulators always count as walls for sealed-area purposes).
 *
 * <p>If at any point the scan:
 * <ul>
 *   <li>Reaches the world's height limits (y &lt;= minBuild, y &gt;= maxBuild-1)</li>
 *   <li>Touches an unloaded position</li>
 *   <li>Exceeds {@code maxBlocks} interior cells</li>
 * </ul>
 * the whole region is declared "not sealed" and the scan returns null.
 *
 * <p>Otherwise returns the set of interior positions plus tight bounding
 * box and aggregate insulation factor. The aggregate is the average
 * insulator-strength of the wall blocks (non-registered walls count as 0.0).
 */
public final class SealedAreaScan {

    /** Result of a successful scan. */
    public record Result(Set<BlockPos> interior,
                         BlockPos min, BlockPos max,
                         double avgInsulation) {}

    private SealedAreaScan() {}

    /**
     * Returns the sealed region containing {@code seed}, or {@code null} if
     * the region isn't fully enclosed by walls before hitting limits.
     *
     * <p>The returned {@code interior} set always includes the seed.
     *
     * <p>The {@code avgInsulation} averages the {@link Insulators#lookup}
     * strength over each distinct wall block touched by the BFS; non-registered
     * walls contribute 0.
     */
    @Nullable
    public static Result scan(ServerLevel level, BlockPos seed, int maxBlocks) {
        if (level == null || seed == null) return null;

        Set<BlockPos> interior = new HashSet<>();
        Set<BlockPos> walls = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed.m_7949_());

        int worldMinY = level.m_141937_();
        int worldMaxY = level.m_151558_() - 1;

        int minX = seed.m_123341_(), maxX = seed.m_123341_();
        int minY = seed.m_123342_(), maxY = seed.m_123342_();
        int minZ = seed.m_123343_(), maxZ = seed.m_123343_();

        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // A position can be queued more than once, because only visited cells are checked
            // before queueing. This add is what drops the repeats.
            if (!interior.add(p)) continue;     // already visited
            // This is checked after the add, so the scan fails on the cell that would make
            // maxBlocks + 1. A maxBlocks below 1 fails every scan.
            if (interior.size() > maxBlocks) return null;

            // hard outside-of-world
            if (p.m_123342_() <= worldMinY || p.m_123342_() >= worldMaxY) return null;
            if (!level.m_46749_(p)) return null;

            // track bounding box
            minX = Math.min(minX, p.m_123341_()); maxX = Math.max(maxX, p.m_123341_());
            minY = Math.min(minY, p.m_123342_()); maxY = Math.max(maxY, p.m_123342_());
            minZ = Math.min(minZ, p.m_123343_()); maxZ = Math.max(maxZ, p.m_123343_());

            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                if (interior.contains(n)) continue;
                if (!level.m_46749_(n)) return null;
                BlockState ns = level.m_8055_(n);

                // Classify wall vs passthrough.
                //
                // 1) Registered insulator → wall, even without a full
                //    collision shape.
                // 2) Air, reactive blocks, or blocks without a collision
                //    shape → passthrough, BFS continues.
                // 3) Anything else → wall.
                Insulators.Insulator ins = Insulators.lookup(ns.m_60734_());
                // Insulators are tested before the passthrough rules, so one without a collision
                // shape still counts as a wall.
                if (ins != null) {
                    walls.add(n.m_7949_());
                } else if (ns.m_60795_() || BlockReactions.isReactive(ns.m_60734_())
                           || ns.m_60812_(level, n).m_83281_()) {
                    queue.add(n.m_7949_());
                } else {
                    walls.add(n.m_7949_());
                }
            }
        }

        // With no wall found the region is not sealed. This also keeps the division below from
        // being by zero.
        if (walls.isEmpty()) return null;

        // Average the wall insulations (use 0 for non-registered walls).
        double total = 0.0;
        for (BlockPos w : walls) {
            Insulators.Insulator ins = Insulators.lookup(level.m_8055_(w).m_60734_());
            total += ins == null ? 0.0 : ins.strength();
        }
        // Each distinct wall position counts once. Two 0.7 walls and one unregistered wall give
        // 1.4 / 3 ≈ 0.467.
        double avg = total / walls.size();

        return new Result(interior,
                new BlockPos(minX, minY, minZ),
                new BlockPos(maxX, maxY, maxZ),
                avg);
    }
}
