package net.tordevel.scp_core.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.tordevel.scp_core.cache.CharacterDataCache;
import net.tordevel.scp_core.cache.PlayerDataCache;
import net.tordevel.scp_core.cache.PlayerDataIO;
import net.tordevel.scp_core.effect.AnomalyEffectManager;

/**
 * Registers lifecycle hooks for the cache system:
 *
 * <ul>
 *   <li>{@link PlayerEvent.PlayerLoggedInEvent} — restore the player's
 *       persisted data into the cache.</li>
 *   <li>{@link PlayerEvent.Clone} — copy cached data across death.</li>
 *   <li>{@link PlayerEvent.PlayerLoggedOutEvent} — flush + drop.</li>
 *   <li>{@link LivingDeathEvent} — drop the character cache and
 *       wipe the persistent character data.</li>
 *   <li>{@link TickEvent.ServerTickEvent} (END phase) — periodic
 *       server-wide flush every {@link #FLUSH_INTERVAL_TICKS}
 *       ticks.</li>
 * </ul>
 */
public class CacheEventHandler {

    /** Server-tick cadence for the auto-flush sweep. */
    private static final int FLUSH_INTERVAL_TICKS = 1200;

    /**
     * Counts END ticks since the last sweep. It is reset after each sweep and when a server
     * starts.
     */
    private int tickCounter;

    // ── Login / restore ──────────────────────────────────────────────

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerDataIO.restore(sp);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            PlayerDataIO.flush(sp);
        }
        // The flush has to run before the drops, because once the cache entries are gone there is
        // nothing left to write. The drops run for any player entity, not just a ServerPlayer.
        PlayerDataCache.drop(event.getEntity().getUUID());
        CharacterDataCache.drop(event.getEntity().getUUID());
    }

    // ── Death / respawn ──────────────────────────────────────────────

    /**
     * Forward the cached data from the original entity to the new one
     * via {@link PlayerDataIO#copyAcrossDeath}.
     */
    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer sp) PlayerDataIO.flush(sp);
        PlayerDataIO.copyAcrossDeath(event.getOriginal(), event.getEntity());
    }

    /**
     * Re-load the respawned player's data into the cache.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Restores again after the Clone copy has run, so the new player entity's data is in the
        // cache.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        PlayerDataIO.restore(sp);
    }

    /**
     * Wipe per-character state at death. New death = new character.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        // This fires for every living entity, so anything that isn't a player is ignored. It fires
        // before the Clone event, so copyAcrossDeath sees character data that is already wiped.
        if (!(event.getEntity() instanceof Player player)) return;
        CharacterDataCache.drop(player.getUUID());
        PlayerDataIO.wipeCharacterPersistent(player);
        // Reset anomaly effect state so the next character starts fresh.
        if (player instanceof ServerPlayer sp) {
            AnomalyEffectManager.clearOnDeath(sp);
        }
    }

    // ── Periodic flush ───────────────────────────────────────────────

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Pre-increment, so the sweep fires on the 1200th END tick and the count restarts at 0. At
        // the normal 20 ticks per second that is about once a minute.
        if (++tickCounter < FLUSH_INTERVAL_TICKS) return;
        tickCounter = 0;
        MinecraftServer server = event.getServer();
        if (server != null) PlayerDataIO.flushAll(server);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Resets the count so a new server started in the same process doesn't inherit a partial
        // count.
        tickCounter = 0;
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Final flush on shutdown, whatever the count is, so up to 1199 ticks of changes are not
        // lost.
        PlayerDataIO.flushAll(event.getServer());
    }
}
