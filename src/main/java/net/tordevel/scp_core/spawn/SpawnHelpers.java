package net.tordevel.scp_core.spawn;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Common spawn utilities: counting by type, finding a spawn spot near
 * a player. Used by the typed-entity sugar in
 * {@link SpawnEntry.Builder#entity(EntityType)}.
 */
public final class SpawnHelpers {

    private SpawnHelpers() {}

    /** Count loaded entities of the given type in the level. */
    public static int countOfType(ServerLevel level, EntityType<?> type) {
        int n = 0;
        // Walks every loaded entity on each call, so the cost grows with the level's entity count.
        for (Entity e : level.m_8583_()) {
            // Exact type match by identity; subtypes or other types don't count.
            if (e.m_6095_() == type) n++;
        }
        return n;
    }

    /**
     * Find a ground-level position to spawn an entity between {@code minDist}
     * and {@code maxDist} blocks of a random player. Returns {@code null} if
     * no player is in the level or the column has no ground (the heightmap
     * gives the level's minimum build height).
     */
    @Nullable
    public static Vec3 findSpawnNearAnyPlayer(SpawnContext ctx, int minDist, int maxDist) {
        return findSpawnNearAnyPlayer(ctx.level(), ctx.random(), minDist, maxDist);
    }

    @Nullable
    public static Vec3 findSpawnNearAnyPlayer(ServerLevel level, RandomSource random,
                                              int minDist, int maxDist) {
        List<ServerPlayer> players = level.m_6907_();
        if (players.isEmpty()) return null;
        // Each player in this level is equally likely to be chosen.
        ServerPlayer player = players.get(random.m_188503_(players.size()));

        // Pick an angle + radius around the player, then heightmap the ground.
        double angle = random.m_188500_() * Math.PI * 2;
        // Example: min 24, max 64 and a roll of 0.5 give 44 blocks. If max is below min, the span
        // is 0 and the result is exactly min.
        double dist = minDist + random.m_188500_() * Math.max(0, maxDist - minDist);
        // floor rather than a plain cast, so -3.2 maps to -4 and not -3 on negative coordinates.
        int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * dist);
        int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * dist);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Only one attempt is made; a rejected spot returns null instead of retrying.
        if (y <= level.m_141937_()) return null;
        // Adding 0.5 centres the entity on the block column; y is used as returned.
        return new Vec3(x + 0.5, y, z + 0.5);
    }
}
