package net.tordevel.scp_core.spawn;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-driven spawn tick. On every END server tick, iterate the registered
 * entries that are due, evaluate their {@link SpawnCondition}s against every
 * loaded {@link ServerLevel}, and run the entry's {@link SpawnAction} in each
 * level where all conditions pass and the cap is not reached.
 */
public final class SpawnManager {

    private static final SpawnManager INSTANCE = new SpawnManager();

    public static SpawnManager get() { return INSTANCE; }

    /**
     * A concurrent map lets registration from another thread run without breaking the tick loop's
     * iteration.
     */
    private final Map<ResourceLocation, SpawnEntry> entries = new ConcurrentHashMap<>();
    /**
     * Counts END ticks while a server is running. It is reset when the server stops, so the
     * offsets restart from the same phase.
     */
    private int globalTick;

    private SpawnManager() {}

    // ----- Registration ---------------------------------------------------

    public static SpawnEntry register(SpawnEntry entry) {
        // Registering the same id replaces the earlier entry.
        INSTANCE.entries.put(entry.id, entry);
        return entry;
    }

    public static void unregister(ResourceLocation id) {
        INSTANCE.entries.remove(id);
    }

    @Nullable
    public static SpawnEntry get(ResourceLocation id) {
        return INSTANCE.entries.get(id);
    }

    /** Unmodifiable view of the registered entries. */
    public static Collection<SpawnEntry> all() {
        // A live view, so later registrations show through.
        return Collections.unmodifiableCollection(INSTANCE.entries.values());
    }

    public static void setEnabled(ResourceLocation id, boolean enabled) {
        SpawnEntry entry = INSTANCE.entries.get(id);
        if (entry != null) entry.setEnabled(enabled);
    }

    public static boolean isEnabled(ResourceLocation id) {
        SpawnEntry entry = INSTANCE.entries.get(id);
        return entry != null && entry.isEnabled();
    }

    // ----- Tick dispatch --------------------------------------------------

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick advances globalTick once.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        globalTick++;
        // Iteration is weakly consistent: an entry added mid-loop may or may not run this tick.
        for (SpawnEntry entry : entries.values()) {
            if (!entry.isEnabled()) continue;
            // Stagger entries across the interval so they don't all tick
            // simultaneously every <interval> ticks.
            if (((globalTick + entry.tickOffset) % entry.intervalTicks) != 0) continue;
            // Example: interval 200 and offset 37 run at globalTick 163, 363, 563, and so on.
            tickEntry(server, entry);
        }
    }

    private void tickEntry(MinecraftServer server, SpawnEntry entry) {
        // Each level is decided on its own, so one entry can spawn in several levels on the same
        // tick.
        for (ServerLevel level : server.m_129785_()) {
            // A fresh context per level, so conditions see that level's times and random.
            SpawnContext ctx = new SpawnContext(
                    server, level, level.f_46441_,
                    level.m_46467_(),
                    level.m_46468_());

            boolean ok = true;
            // Stops at the first failing condition; later ones, including chance rolls, are not
            // evaluated.
            for (SpawnCondition c : entry.conditions) {
                if (!c.test(ctx)) { ok = false; break; }
            }
            if (!ok) continue;

            // The cap applies only when both are set; a cap of -1 or a null counter means
            // unlimited.
            if (entry.cap >= 0 && entry.counter != null) {
                // Reaching the cap exactly blocks the spawn: with cap 5 and 5 present, the level
                // is skipped.
                if (entry.counter.applyAsInt(ctx) >= entry.cap) continue;
            }

            // The next attempt in this level comes at the entry's next due tick, whatever this
            // returns.
            entry.action.run(ctx);
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // The reset keeps the stagger phase identical when a new server starts in the same
        // process.
        globalTick = 0;
    }
}
