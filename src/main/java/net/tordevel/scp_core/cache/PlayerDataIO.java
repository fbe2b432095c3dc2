/*
 * Moves the two per-player caches to and from the player's persistent CompoundTag, each under its
 * own tag name. restore loads whichever tags exist, flush replaces both with fresh snapshots, and
 * copyAcrossDeath carries only the player-scoped tag to the new entity.
 */
package net.tordevel.scp_core.cache;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerDataIO {

    public static final String PLAYER_DATA_TAG    = "scp_core_player_data";
    public static final String CHARACTER_DATA_TAG = "scp_core_character_data";

    private PlayerDataIO() {}


    public static void restore(ServerPlayer player) {
        if (player == null) return;
        CompoundTag persistent = player.getPersistentData();
        UUID id = player.m_20148_();

        // A missing tag leaves the cached bag as it was, while a present one replaces its
        // contents.
        if (persistent.m_128441_(PLAYER_DATA_TAG)) {
            PlayerDataCache.of(id).loadFromTag(persistent.m_128469_(PLAYER_DATA_TAG));
        }
        if (persistent.m_128441_(CHARACTER_DATA_TAG)) {
            CharacterDataCache.of(id).loadFromTag(persistent.m_128469_(CHARACTER_DATA_TAG));
        }
    }

    public static void flush(ServerPlayer player) {
        if (player == null) return;
        CompoundTag persistent = player.getPersistentData();
        UUID id = player.m_20148_();

        // saveToTag() builds a new tag each time, so removed entries vanish from storage. Because
        // of creates an empty bag when none exists, flushing still writes a tag in that case.
        persistent.m_128365_(PLAYER_DATA_TAG,    PlayerDataCache.of(id).saveToTag());
        persistent.m_128365_(CHARACTER_DATA_TAG, CharacterDataCache.of(id).saveToTag());
    }

    public static void flushAll(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            flush(p);
        }
    }

    /** Removes only character-scoped persistent entries. */
    public static void wipeCharacterPersistent(Player player) {
        if (player == null) return;
        // Only the persisted tag is removed. The CharacterDataCache bag for this player keeps its
        // values, and the next flush writes them back.
        player.getPersistentData().m_128473_(CHARACTER_DATA_TAG);
    }

    public static void copyAcrossDeath(Player from, Player to) {
        if (from == null || to == null) return;
        CompoundTag src = from.getPersistentData();
        CompoundTag dst = to.getPersistentData();
        if (src.m_128441_(PLAYER_DATA_TAG)) {
            dst.m_128365_(PLAYER_DATA_TAG, src.m_128469_(PLAYER_DATA_TAG).m_6426_());
        }
        // Character data does not carry over — wipe explicitly.
        dst.m_128473_(CHARACTER_DATA_TAG);
    }

}
