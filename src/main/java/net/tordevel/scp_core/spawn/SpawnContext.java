package net.tordevel.scp_core.spawn;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * Everything an in-flight spawn tick needs:
 *
 * <ul>
 *   <li>{@code server} / {@code level} — the level being ticked.</li>
 *   <li>{@code random} — the level's RandomSource (fine for gameplay
 *       randomness; not cryptographically safe).</li>
 *   <li>{@code gameTime} — the level's game time in ticks.</li>
 *   <li>{@code dayTime} — the level's day time in ticks. Take it modulo
 *       24000 for cycle-aware conditions.</li>
 * </ul>
 *
 * <p>Immutable.
 */
public record SpawnContext(
        MinecraftServer server,
        ServerLevel level,
        RandomSource random,
        long gameTime,
        long dayTime) {
}
