/*
 * Holds one in-memory DataBag per player UUID for player-scoped values. The Player overload keys
 * by that player's UUID, and PlayerDataIO copies these bags to and from persistent data.
 */
package net.tordevel.scp_core.cache;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class PlayerDataCache {

    private static final ScopedCache<UUID> CACHE = new ScopedCache<>();

    private PlayerDataCache() {}

    public static DataBag of(UUID playerId) {
        return CACHE.of(playerId);
    }

    public static DataBag of(Player player) {
        return CACHE.of(player.m_20148_());
    }

    public static void drop(UUID playerId) {
        CACHE.drop(playerId);
    }

    public static void clear() {
        CACHE.clear();
    }

}
