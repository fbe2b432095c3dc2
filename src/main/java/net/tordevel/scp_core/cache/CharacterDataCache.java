/*
 * Holds one in-memory DataBag per player UUID for character-scoped values, kept apart from
 * PlayerDataCache's bags. Both of overloads reach the same bag, and PlayerDataIO persists it under
 * its own tag.
 */
package net.tordevel.scp_core.cache;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class CharacterDataCache {

    private static final ScopedCache<UUID> CACHE = new ScopedCache<>();

    private CharacterDataCache() {}

    public static DataBag of(UUID playerId) {
        return CACHE.of(playerId);
    }

    public static DataBag of(Player player) {
        return CACHE.of(player.m_20148_());
    }

    /** Drop the in-memory cache for a player. */
    public static void drop(UUID playerId) {
        CACHE.drop(playerId);
    }

    public static void clear() {
        CACHE.clear();
    }

}
