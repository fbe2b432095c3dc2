package net.tordevel.scp_core.area;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

/**
 * Declarative description of what an entity or block should do as targets cross
 * zone boundaries. Built with a fluent builder and passed to {@link AreaTracker}.
 *
 * <pre>{@code
 * AreaCallbacks ac = AreaCallbacks.builder()
 *     .zone("primary", 25.0)
 *     .zone("danger",  10.0)
 *     .zone("ground",   5.0)
 *     .entityFilter(e -> e instanceof Player)
 *     .tickInterval(4)
 *     .onEnter("primary", (p, z, s) -> p.displayClientMessage(Component.literal("§cIn range"), true))
 *     .whileInside("danger", (p, z, s) -> p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0)))
 *     .whileInside("ground", (p, z, s) -> p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20, 0)))
 *     .onExit("primary", (p, z, s) -> p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1)))
 *     .build();
 * AreaTracker.watchEntity(scp173Entity, ac);
 * }</pre>
 *
 * <p>
 * Zones are concentric spheres; the primitive does not force "danger must be inside
 * primary," it only reports membership in each listed zone. If you want that
 * cascading structure, register onEnter on both zones.
 */
public final class AreaCallbacks {

    /**
     * radiusSq lets membership checks compare squared distances and skip a square root. For
     * example, radius 10 gives 100.
     */
    public record Zone(String id, double radius) {
        public double radiusSq() { return radius * radius; }
    }

    public final List<Zone> zones;
    public final Predicate<Entity> entityFilter;
    public final int tickInterval;

    public final Map<String, AreaCallback> onEnterByZone;
    public final Map<String, AreaCallback> onExitByZone;
    public final Map<String, AreaCallback> whileInsideByZone;
    public final AreaCallback onEnterAny;
    public final AreaCallback onExitAny;
    public final AreaCallback whileInsideAny;

    private AreaCallbacks(Builder b) {
        // The LinkedHashMap keeps declaration order, so zones are processed in that order.
        // Redeclaring an id replaces its radius but keeps its original position.
        this.zones = List.copyOf(b.zones.values());
        this.entityFilter = b.entityFilter;
        // Values below 1 are clamped to 1, so zero or negative means every tick and the modulo in
        // AreaTracker never divides by zero.
        this.tickInterval = Math.max(1, b.tickInterval);
        // Map.copyOf throws NullPointerException on a null key or value, so onEnter(id, null) or a
        // null zone id here fails in build(). Callbacks for undeclared zone ids are kept but never
        // fire.
        this.onEnterByZone = Map.copyOf(b.onEnterByZone);
        this.onExitByZone = Map.copyOf(b.onExitByZone);
        this.whileInsideByZone = Map.copyOf(b.whileInsideByZone);
        this.onEnterAny = b.onEnterAny;
        this.onExitAny = b.onExitAny;
        this.whileInsideAny = b.whileInsideAny;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Map<String, Zone>     zones              = new LinkedHashMap<>();
        private Predicate<Entity>           entityFilter       = e -> true;
        private int                         tickInterval       = 4;
        private final Map<String, AreaCallback> onEnterByZone = new HashMap<>();
        private final Map<String, AreaCallback> onExitByZone  = new HashMap<>();
        private final Map<String, AreaCallback> whileInsideByZone = new HashMap<>();
        private AreaCallback onEnterAny, onExitAny, whileInsideAny;

        /**
         * The id is the map key, so calling this twice with one id keeps only the last radius.
         */
        public Builder zone(String id, double radius) {
            zones.put(id, new Zone(id, radius));
            return this;
        }
        public Builder entityFilter(Predicate<Entity> f) {
            // A null filter resets the builder to accept every entity.
            this.entityFilter = f == null ? (e -> true) : f;
            return this;
        }
        /**
         * Not validated here; the constructor clamps it to at least 1.
         */
        public Builder tickInterval(int ticks) { this.tickInterval = ticks; return this; }

        public Builder onEnter(String zoneId, AreaCallback cb)      { onEnterByZone.put(zoneId, cb);      return this; }
        public Builder onExit (String zoneId, AreaCallback cb)      { onExitByZone.put(zoneId, cb);       return this; }
        public Builder whileInside(String zoneId, AreaCallback cb)  { whileInsideByZone.put(zoneId, cb);  return this; }

        /** Fires whenever a target enters any zone. */
        public Builder onEnter(AreaCallback cb)      { this.onEnterAny = cb;      return this; }
        /**
         * Any-zone callbacks run after the zone-specific one for the same event, once for each
         * zone the target crosses.
         */
        public Builder onExit (AreaCallback cb)      { this.onExitAny = cb;       return this; }
        public Builder whileInside(AreaCallback cb)  { this.whileInsideAny = cb;  return this; }

        public AreaCallbacks build() {
            // Tracking iterates only the declared zones, so without a zone no callback could ever
            // run.
            if (zones.isEmpty()) throw new IllegalStateException("AreaCallbacks requires at least one zone");
            return new AreaCallbacks(this);
        }
    }
}
