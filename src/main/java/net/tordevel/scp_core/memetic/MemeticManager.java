package net.tordevel.scp_core.memetic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.tordevel.scp_core.Scp_core;

/**
 * Single home for memetic state.
 *
 * <p>The manager owns:
 * <ul>
 *   <li>a registry mapping {@link ResourceLocation} to {@link Memetic}</li>
 *   <li>per-entity active instances keyed by entity UUID</li>
 *   <li>a per-memetic seen-by set for discovery flows</li>
 *   <li>periodic tick dispatch via {@link TickEvent.ServerTickEvent}</li>
 *   <li>an update bus ({@link MemeticUpdateListener}) fired on apply / expire /
 *       cancel / cure / death-wipe</li>
 * </ul>
 */
public final class MemeticManager {

    /** Reason the manager removed a memetic from a target. */
    public enum RemovalReason {
        EXPIRED,
        CANCELLED,
        CURED,
        DEATH
    }

    /** Kind of change fired on {@link MemeticUpdateListener#onMemeticUpdate}. */
    public enum UpdateKind {
        APPLIED,
        EXPIRED,
        CANCELLED,
        CURED,
        /** Death-wiped memetics that were not configured to persist across death. */
        DEATH_WIPED
    }

    /**
     * The event handlers are instance methods, so this instance must be registered on the event
     * bus for ticks, deaths and leaves to be handled.
     */
    private static final MemeticManager INSTANCE = new MemeticManager();

    /** Singleton accessor. */
    public static MemeticManager get() { return INSTANCE; }

    // ─── Registry ────────────────────────────────────────────────────────

    private final Map<ResourceLocation, Memetic> registry = new ConcurrentHashMap<>();

    /** Registers the memetic under its id and returns it. */
    public static <T extends Memetic> T register(T memetic) {
        // A memetic registered under an id already in use replaces the earlier one. Instances
        // already active keep pointing at the old object.
        INSTANCE.registry.put(memetic.id(), memetic);
        return memetic;
    }

    /** @return The registered {@link Memetic} with this id, or {@code null}. */
    @Nullable
    public static Memetic lookup(ResourceLocation id) {
        return INSTANCE.registry.get(id);
    }

    /** @return Unmodifiable view of the current registry. */
    public static Collection<Memetic> all() {
        // Live view: later registrations show through it.
        return Collections.unmodifiableCollection(INSTANCE.registry.values());
    }

    // ─── Update bus ──────────────────────────────────────────────────────

    private final List<MemeticUpdateListener> updateListeners = new CopyOnWriteArrayList<>();

    public static void addUpdateListener(MemeticUpdateListener listener) {
        // Nulls are ignored. The copy-on-write list lets a listener add or remove listeners during
        // a fire without disturbing that fire.
        if (listener != null) INSTANCE.updateListeners.add(listener);
    }

    public static void removeUpdateListener(MemeticUpdateListener listener) {
        if (listener != null) INSTANCE.updateListeners.remove(listener);
    }

    private void fireUpdate(LivingEntity target, Memetic memetic, int amplifier, UpdateKind kind) {
        for (MemeticUpdateListener l : updateListeners) {
            try {
                l.onMemeticUpdate(target, memetic, amplifier, kind);
            } catch (Throwable t) {
                Scp_core.LOGGER.warn("[Memetic] listener threw", t);
            }
        }
    }

    // ─── Active instances ────────────────────────────────────────────────

    private final Map<UUID, Map<ResourceLocation, MemeticInstance>> active = new ConcurrentHashMap<>();

    /**
     * Apply (or amplify) a memetic on {@code target}. Does nothing on the client.
     *
     * <p>If the target already has an instance of the same memetic:
     * <ul>
     *   <li>If the new amplifier is strictly higher, the amplifier is replaced and
     *       the duration is raised if the new positive duration is longer.</li>
     *   <li>If the amplifiers match, only a strictly longer positive duration is taken.</li>
     *   <li>A lower amplifier changes nothing.</li>
     * </ul>
     *
     * @param durationTicks Duration in ticks; {@code 0} does nothing. A negative
     *                      value gives an indefinite instance — it never
     *                      decrements until {@link #cancel}led or cured.
     */
    public static void apply(LivingEntity target, Memetic memetic, int durationTicks, int amplifier) {
        // Null target or memetic returns silently, as does any call on the client.
        if (target == null || memetic == null || target.m_9236_().f_46443_) return;
        if (durationTicks == 0) return;
        // The per-entity map is created on first use and dropped again once its last instance is
        // removed.
        Map<ResourceLocation, MemeticInstance> map = INSTANCE.active.computeIfAbsent(target.m_20148_(), k -> new ConcurrentHashMap<>());
        MemeticInstance existing = map.get(memetic.id());
        if (existing == null) {
            map.put(memetic.id(), new MemeticInstance(memetic, durationTicks, amplifier));
            // The instance is stored before onApply, so has() and get() already see it inside the
            // callback.
            memetic.onApply(target, amplifier);
            INSTANCE.fireUpdate(target, memetic, amplifier, UpdateKind.APPLIED);
            return;
        }
        // Instance already present — amplify / extend as asked.
        if (amplifier > existing.amplifier()) {
            existing.setAmplifier(amplifier);
            // Fire an update event even though onApply is not re-invoked.
            if (durationTicks > 0) {
                // A positive duration longer than the current one replaces it. An indefinite
                // instance (negative duration) always counts as shorter, so a higher amplifier
                // with a positive duration makes it finite. A negative duration here keeps the
                // existing duration.
                if (durationTicks > existing.duration()) existing.setDuration(durationTicks);
            }
            INSTANCE.fireUpdate(target, memetic, amplifier, UpdateKind.APPLIED);
            return;
        }
        // Strictly longer duration only if amplifiers match.
        if (amplifier == existing.amplifier() && durationTicks > 0 && durationTicks > existing.duration()) {
            // A duration-only extension fires no update event.
            existing.setDuration(durationTicks);
        }
    }

    /**
     * Remove a cancelable memetic from a target. The callback fires with
     * {@link RemovalReason#CANCELLED}.
     */
    public static boolean cancel(LivingEntity target, Memetic memetic) {
        if (target == null || memetic == null) return false;
        if (!memetic.cancelable()) return false;
        return removeInternal(target, memetic, RemovalReason.CANCELLED, UpdateKind.CANCELLED) != null;
    }

    /** Force-remove regardless of cancelable flag. */
    public static boolean forceRemove(LivingEntity target, Memetic memetic) {
        // Unlike cancel, target and memetic must be non-null here.
        return removeInternal(target, memetic, RemovalReason.CANCELLED, UpdateKind.CANCELLED) != null;
    }

    /** Cure-remove. Respects {@link Memetic#curableByAmnestic}. */
    public static boolean cure(LivingEntity target, Memetic memetic) {
        if (target == null || memetic == null) return false;
        if (!memetic.curableByAmnestic()) return false;
        return removeInternal(target, memetic, RemovalReason.CURED, UpdateKind.CURED) != null;
    }

    /** Amnestic pass: removes every curable memetic. Returns count removed. */
    public static int amnestic(LivingEntity target) {
        if (target == null) return 0;
        Map<ResourceLocation, MemeticInstance> map = INSTANCE.active.get(target.m_20148_());
        if (map == null || map.isEmpty()) return 0;
        int cured = 0;
        // Iterates a copy, because removeInternal removes from this map and may drop it from
        // active.
        for (MemeticInstance inst : new ArrayList<>(map.values())) {
            if (!inst.memetic().curableByAmnestic()) continue;
            if (removeInternal(target, inst.memetic(), RemovalReason.CURED, UpdateKind.CURED) != null) cured++;
        }
        return cured;
    }

    /** Removes the instance, runs onExpire and notifies listeners. Returns the removed instance or {@code null}. */
    @Nullable
    private static MemeticInstance removeInternal(LivingEntity target, Memetic memetic, RemovalReason reason,
            UpdateKind kind) {
        Map<ResourceLocation, MemeticInstance> map = INSTANCE.active.get(target.m_20148_());
        if (map == null) return null;
        // The instance is removed before onExpire. The callback sees the memetic as gone, and a
        // re-apply from inside it starts a fresh instance that stays.
        MemeticInstance inst = map.remove(memetic.id());
        if (inst == null) return null;
        try {
            memetic.onExpire(target, inst.amplifier(), reason);
        } catch (Throwable t) {
            Scp_core.LOGGER.warn("[Memetic] onExpire threw", t);
        }
        // Keeps active holding only entities with at least one instance.
        if (map.isEmpty()) INSTANCE.active.remove(target.m_20148_());
        INSTANCE.fireUpdate(target, memetic, inst.amplifier(), kind);
        return inst;
    }

    /** Returns true if {@code target} currently has the given memetic. */
    public static boolean has(LivingEntity target, Memetic memetic) {
        // target and memetic must be non-null.
        Map<ResourceLocation, MemeticInstance> map = INSTANCE.active.get(target.m_20148_());
        return map != null && map.containsKey(memetic.id());
    }

    /** @return The live {@link MemeticInstance} or {@code null} if absent. */
    @Nullable
    public static MemeticInstance get(LivingEntity target, Memetic memetic) {
        Map<ResourceLocation, MemeticInstance> map = INSTANCE.active.get(target.m_20148_());
        return map == null ? null : map.get(memetic.id());
    }

    /**
     * Returns an unmodifiable view of the active instances on {@code target}.
     */
    public static Collection<MemeticInstance> getAll(LivingEntity target) {
        Map<ResourceLocation, MemeticInstance> map = INSTANCE.active.get(target.m_20148_());
        // Live view of mutable instances: later adds, removals and in-place duration or amplifier
        // changes all show through.
        return map == null ? Collections.emptyList() : Collections.unmodifiableCollection(map.values());
    }

    // ─── Discovery ───────────────────────────────────────────────────────

    private final Map<ResourceLocation, Set<UUID>> seenBy = new ConcurrentHashMap<>();

    /** Mark {@code observer} as having encountered the given memetic. */
    public static void markSeen(Memetic memetic, LivingEntity observer) {
        if (memetic == null || observer == null) return;
        // Concurrent sets let marking and reading overlap. An observer marked twice is stored
        // once.
        INSTANCE.seenBy.computeIfAbsent(memetic.id(), k -> ConcurrentHashMap.newKeySet()).add(observer.m_20148_());
    }

    public static Set<UUID> getSeenBy(Memetic memetic) {
        if (memetic == null) return Collections.emptySet();
        Set<UUID> s = INSTANCE.seenBy.get(memetic.id());
        // Live view; clearSeen(memetic) detaches it, after which later marks go to a new set.
        return s == null ? Collections.emptySet() : Collections.unmodifiableSet(s);
    }

    public static void clearSeen(Memetic memetic) {
        if (memetic != null) INSTANCE.seenBy.remove(memetic.id());
    }

    public static void clearSeen(Memetic memetic, UUID observer) {
        if (memetic == null || observer == null) return;
        Set<UUID> s = INSTANCE.seenBy.get(memetic.id());
        if (s != null) s.remove(observer);
    }

    // ─── Event handlers ──────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        // ConcurrentHashMap allows removing entries while iterating; the iterator is weakly
        // consistent.
        for (Map.Entry<UUID, Map<ResourceLocation, MemeticInstance>> e : active.entrySet()) {
            UUID id = e.getKey();
            // Resolve the entity by scanning all levels; entities not loaded are skipped.
            LivingEntity target = findLiving(server, id);
            // Unloaded or dead targets get neither onTick nor a decrement, so their remaining time
            // pauses until they are found alive again.
            if (target == null || !target.m_6084_()) continue;
            Map<ResourceLocation, MemeticInstance> map = e.getValue();
            for (MemeticInstance inst : new ArrayList<>(map.values())) {
                Memetic m = inst.memetic();
                // The interval is clamped to at least 1, so zero or negative intervals fire every
                // tick. Ticks are counted from server start, not from apply. With interval 20,
                // onTick fires on ticks 0, 20, 40 and so on, whenever the memetic was applied.
                if (server.m_129921_() % Math.max(1, m.tickInterval()) == 0) {
                    try {
                        // onTick sees the duration from before this tick's decrement.
                        m.onTick(target, inst.amplifier(), inst.duration());
                    } catch (Throwable t) {
                        Scp_core.LOGGER.warn("[Memetic] onTick threw", t);
                    }
                }
                // Duration counts down every tick regardless of tickInterval. Indefinite instances
                // are never removed here.
                if (!inst.decrement()) {
                    // Removed before onExpire, matching removeInternal.
                    map.remove(m.id());
                    try {
                        m.onExpire(target, inst.amplifier(), RemovalReason.EXPIRED);
                    } catch (Throwable t) {
                        Scp_core.LOGGER.warn("[Memetic] onExpire threw", t);
                    }
                    fireUpdate(target, m, inst.amplifier(), UpdateKind.EXPIRED);
                }
            }
            if (map.isEmpty()) active.remove(id);
        }
    }

    @Nullable
    private static LivingEntity findLiving(MinecraftServer server, UUID id) {
        // Returns the first living entity with this UUID across all levels. Returns null if the
        // entity is not loaded or not a LivingEntity.
        for (ServerLevel lvl : server.m_129785_()) {
            Entity ent = lvl.m_8791_(id);
            if (ent instanceof LivingEntity le) return le;
        }
        return null;
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        // Deaths seen on the client are ignored.
        if (target.m_9236_().f_46443_) return;
        Map<ResourceLocation, MemeticInstance> map = active.get(target.m_20148_());
        if (map == null) return;

        for (MemeticInstance inst : new ArrayList<>(map.values())) {
            Memetic m = inst.memetic();
            // Persisting memetics stay with their remaining duration unchanged.
            if (m.persistsThroughDeath()) continue;
            map.remove(m.id());
            try {
                m.onExpire(target, inst.amplifier(), RemovalReason.DEATH);
            } catch (Throwable t) {
                Scp_core.LOGGER.warn("[Memetic] onExpire threw", t);
            }
            // onExpire gets RemovalReason.DEATH, while listeners get UpdateKind.DEATH_WIPED.
            fireUpdate(target, m, inst.amplifier(), UpdateKind.DEATH_WIPED);
        }
        if (map.isEmpty()) active.remove(target.m_20148_());
    }

    @SubscribeEvent
    public void onLeave(EntityLeaveLevelEvent event) {
        // Leaving a client level touches no server state.
        if (event.getLevel().f_46443_) return;
        // Drop instances for non-players; player instances survive disconnect.
        if (event.getEntity() instanceof ServerPlayer) return;
        // Dropped without onExpire or listener updates, so no cleanup callback runs for these
        // instances.
        active.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // The manager is a static singleton, so clearing here keeps state from carrying into a
        // later server in the same process.
        active.clear();
        seenBy.clear();
    }

    /** Reset all active and seen state. */
    public static void clearAll() {
        // As on server stop, no onExpire or listener calls are made.
        INSTANCE.active.clear();
        INSTANCE.seenBy.clear();
    }

    private MemeticManager() {}

    private static final Set<UUID> EMPTY_SET = new HashSet<>();
}
