package net.tordevel.scp_core.effect;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The single source of truth for all custom {@link AnomalyEffect}s.
 *
 * <p>Effect <em>types</em> are registered once globally with {@link #register};
 * effect <em>instances</em> are tracked per player in a {@code UUID-keyed} map,
 * so multiple effects (of different types) can be active on the same player at
 * once, and refreshed in place when re-applied.
 *
 * <p>Effects are ticked in the {@link TickEvent.Phase#END} phase of the
 * {@link TickEvent.ServerTickEvent}.
 */
public final class AnomalyEffectManager {
    private static final AnomalyEffectManager INSTANCE = new AnomalyEffectManager();
    public static AnomalyEffectManager get() { return INSTANCE; }

    private final Map<ResourceLocation, AnomalyEffect> registry = new ConcurrentHashMap<>();
    private final Map<UUID, Map<ResourceLocation, AnomalyEffectInstance>> active = new ConcurrentHashMap<>();

    private AnomalyEffectManager() { }

    // -------------------------------------------------------------------
    // Type registry
    // -------------------------------------------------------------------

    public static AnomalyEffect register(AnomalyEffect effect) {
        // A later registration with the same id overwrites the earlier one. The argument is
        // returned so callers can register and keep a reference in one step.
        INSTANCE.registry.put(effect.id(), effect);
        return effect;
    }

    @Nullable
    public static AnomalyEffect lookup(ResourceLocation id) {
        return INSTANCE.registry.get(id);
    }

    // -------------------------------------------------------------------
    // Instance tracking
    // -------------------------------------------------------------------

    /**
     * Applies {@code effect} to {@code player} for {@code durationTicks} ticks.
     *
     * <p>If the effect is already active:
     * <ul>
     *   <li>higher new amplifier → the amplifier is raised and the longer of
     *       the two durations is kept;</li>
     *   <li>equal amplifier → the duration is extended if the new one is
     *       longer;</li>
     *   <li>lower new amplifier → the existing instance is left unchanged.</li>
     * </ul>
     */
    public static void apply(ServerPlayer player, AnomalyEffect effect, int durationTicks, int amplifier) {
        // Zero or negative durations are ignored, so this cannot shorten or end an effect. Use
        // remove for that.
        if (player == null || effect == null || durationTicks <= 0) return;
        Map<ResourceLocation, AnomalyEffectInstance> map = INSTANCE.active.computeIfAbsent(
            player.m_20148_(), u -> new ConcurrentHashMap<>()
        );
        AnomalyEffectInstance existing = map.get(effect.id());
        if (existing == null) {
            map.put(effect.id(), new AnomalyEffectInstance(effect, durationTicks, amplifier));
            // Only a fresh instance gets onApply. Refreshes below change the stored values
            // silently.
            effect.onApply(player, amplifier);
        } else if (amplifier > existing.amplifier()) {
            existing.setAmplifier(amplifier);
            // Example: the effect is active at amplifier 0 with 100 ticks left, and it is applied
            // again at amplifier 1 for 40 ticks. The result is amplifier 1 with 100 ticks.
            existing.setDuration(Math.max(existing.duration(), durationTicks));
        } else if (amplifier == existing.amplifier() && durationTicks > existing.duration()) {
            existing.setDuration(durationTicks);
        }
        // else: keep the existing instance as is
    }

    public static void remove(ServerPlayer player, AnomalyEffect effect) {
        if (player == null || effect == null) return;
        Map<ResourceLocation, AnomalyEffectInstance> map = INSTANCE.active.get(player.m_20148_());
        if (map == null) return;
        // onExpire fires only if the effect was actually active.
        AnomalyEffectInstance inst = map.remove(effect.id());
        if (inst != null) {
            effect.onExpire(player, inst.amplifier());
        }
        // An empty per-player map is dropped, so active only holds players with at least one
        // effect.
        if (map.isEmpty()) {
            INSTANCE.active.remove(player.m_20148_());
        }
    }

    public static boolean has(ServerPlayer player, AnomalyEffect effect) {
        // Unlike apply and remove, has, get and getAll do not guard against a null player or
        // effect.
        Map<ResourceLocation, AnomalyEffectInstance> map = INSTANCE.active.get(player.m_20148_());
        return map != null && map.containsKey(effect.id());
    }

    @Nullable
    public static AnomalyEffectInstance get(ServerPlayer player, AnomalyEffect effect) {
        Map<ResourceLocation, AnomalyEffectInstance> map = INSTANCE.active.get(player.m_20148_());
        return map == null ? null : map.get(effect.id());
    }

    public static Collection<AnomalyEffectInstance> getAll(ServerPlayer player) {
        Map<ResourceLocation, AnomalyEffectInstance> map = INSTANCE.active.get(player.m_20148_());
        // This is a read-only view of the live map, so it reflects later applies, removals and
        // ticks.
        return map == null ? Collections.emptyList() : Collections.unmodifiableCollection(map.values());
    }

    /** Removes every active effect from {@code player}, calling each {@link AnomalyEffect#onExpire}. */
    public static void clear(ServerPlayer player) {
        if (player == null) return;
        // The whole map is detached before the callbacks run. An effect that onExpire applies goes
        // into a new map and survives.
        Map<ResourceLocation, AnomalyEffectInstance> map = INSTANCE.active.remove(player.m_20148_());
        if (map == null) return;
        for (AnomalyEffectInstance inst : map.values()) {
            inst.effect().onExpire(player, inst.amplifier());
        }
    }

    /**
     * Player death: removes only effects that {@link AnomalyEffect#resetsOnDeath
     * reset on death} (calling {@link AnomalyEffect#onExpire} for each), and
     * leaves the death-persistent ones active.
     */
    public static void clearOnDeath(ServerPlayer player) {
        if (player == null) return;
        Map<ResourceLocation, AnomalyEffectInstance> map = INSTANCE.active.get(player.m_20148_());
        if (map == null) return;
        // onExpire runs inside the removal pass, once for each effect that resets on death.
        map.values().removeIf(inst -> {
            if (inst.effect().resetsOnDeath()) {
                inst.effect().onExpire(player, inst.amplifier());
                return true;
            }
            return false;
        });
        if (map.isEmpty()) {
            INSTANCE.active.remove(player.m_20148_());
        }
    }

    /** Drops every tracked effect without firing expiry callbacks. */
    public static void clearAll() {
        // Used on server stop, where no player needs the expiry callbacks.
        INSTANCE.active.clear();
    }

    // -------------------------------------------------------------------
    // End-of-server-tick driver, plus cleanup hooks
    // -------------------------------------------------------------------

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is used, so each effect ticks once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Only listed players are ticked. Entries for anyone else keep their remaining duration
        // unchanged.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Map<ResourceLocation, AnomalyEffectInstance> map = active.get(player.m_20148_());
            if (map == null || map.isEmpty()) continue;

            // Ticking and removal of expired instances happen in one pass over the map.
            map.values().removeIf(inst -> tickOne(player, inst));

            if (map.isEmpty()) {
                active.remove(player.m_20148_());
            }
        }
    }

    /** Returns {@code true} when this effect has expired and should be removed. */
    private boolean tickOne(ServerPlayer player, AnomalyEffectInstance inst) {
        AnomalyEffect effect = inst.effect();
        // onTick sees the duration before it is decremented. Duration 3 gives onTick values of 3,
        // 2 and 1, and onExpire runs in the same tick as the call with 1.
        if (effect.shouldTick(inst.duration(), inst.amplifier())) {
            effect.onTick(player, inst.amplifier(), inst.duration());
        }
        if (!inst.decrement()) {
            effect.onExpire(player, inst.amplifier());
            return true;
        }
        return false;
    }

    /**
     * The player's map is removed without any onExpire calls.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // onExpire is not fired on logout: the player's active set is just dropped
        active.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        clearAll();
    }
}
