package net.tordevel.scp_core.spawn;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A predicate evaluated against a {@link SpawnContext}. Combine with
 * {@link #and(SpawnCondition)}, {@link #or(SpawnCondition)},
 * {@link #not()} for composition.
 *
 * <p>Common conditions live here as static methods —
 * {@link #nightOnly()}, {@link #afterWorldAge(long)}, {@link #chance(double)},
 * etc. Entries add them in their builder via
 * {@link SpawnEntry.Builder#when(SpawnCondition)}; a single entry may declare
 * any number and all must pass.
 */
@FunctionalInterface
public interface SpawnCondition {
    boolean test(SpawnContext ctx);

    default SpawnCondition and(SpawnCondition other) {
        // Short-circuits: other is not evaluated when this fails, so a chance() on the right rolls
        // only when the left passes.
        return ctx -> test(ctx) && other.test(ctx);
    }

    default SpawnCondition or(SpawnCondition other) {
        // Short-circuits on true, so the right side is skipped and any roll it holds is not drawn.
        return ctx -> test(ctx) || other.test(ctx);
    }

    default SpawnCondition not() {
        return ctx -> !test(ctx);
    }

    /** True between 13000 and 23000 "time-of-day" ticks. */
    static SpawnCondition nightOnly() {
        return ctx -> {
            // Example: dayTime 37000 gives 13000, which counts as night. 23000 itself is excluded.
            long t = ctx.dayTime() % 24000L;
            return t >= 13000L && t < 23000L;
        };
    }

    /** True when dayTime modulo 24000 is in [0, 12000). */
    static SpawnCondition dayOnly() {
        // The upper bound is exclusive, so 12000 is not day. From 12000 to 13000 is neither day
        // nor night here.
        return ctx -> ctx.dayTime() % 24000L < 12000L;
    }

    /** True once the level's game time is ≥ {@code minGameTime}. */
    static SpawnCondition afterWorldAge(long minGameTime) {
        return ctx -> ctx.gameTime() >= minGameTime;
    }

    static SpawnCondition beforeWorldAge(long maxGameTime) {
        return ctx -> ctx.gameTime() < maxGameTime;
    }

    static SpawnCondition inDimension(ResourceKey<Level> dim) {
        return ctx -> ctx.level().m_46472_().equals(dim);
    }

    /** Fresh roll on every evaluation. */
    static SpawnCondition chance(double probability) {
        // Draws from the level's shared random, so every evaluation also advances that sequence.
        return ctx -> ctx.random().m_188500_() < probability;
    }

    static SpawnCondition minPlayers(int count) {
        // Counts only the evaluated level's players, not the whole server. A count of 0 always
        // passes.
        return ctx -> ctx.level().m_6907_().size() >= count;
    }

    static SpawnCondition raining() {
        return ctx -> ctx.level().m_46471_();
    }
}
