package net.tordevel.scp_core.blink;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side tracking of which players are currently mid-blink.
 * Other systems query {@link #isBlinking} to ask whether a player
 * currently has their eyes closed, and blink sources call
 * {@link #setBlinking} to mark a player as blinking while the
 * animation is in progress.
 *
 * <p>The manager only holds the boolean state so other systems can
 * read it without needing to know about specific items.</p>
 *
 * <p>For custom blink items: call {@link #setBlinking(UUID,boolean)}
 * with the player's UUID at the start (true) and end (false) of your
 * blink animation.</p>
 */
public final class BlinkManager {

    /**
     * A concurrent set lets blink sources and readers update and query it from different threads
     * without locking.
     */
    private static final Set<UUID> BLINKING = ConcurrentHashMap.newKeySet();

    private BlinkManager() {}

    public static void setBlinking(UUID id, boolean state) {
        // Null ids are ignored, so callers need no check.
        if (id == null) return;
        if (state) BLINKING.add(id);
        else       BLINKING.remove(id);
    }

    public static boolean isBlinking(UUID id) {
        // A null id counts as not blinking.
        return id != null && BLINKING.contains(id);
    }

    public static boolean isBlinking(ServerPlayer p) {
        return p != null && BLINKING.contains(p.m_20148_());
    }

    /** Drops one player's state — keeps the set from leaking. */
    public static void clear(UUID id) {
        // Has the same effect as setBlinking(id, false). Removing an id that is not present does
        // nothing.
        if (id != null) BLINKING.remove(id);
    }

    /** Wipe everything. */
    public static void clearAll() {
        BLINKING.clear();
    }
}
