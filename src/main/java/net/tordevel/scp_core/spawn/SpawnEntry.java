package net.tordevel.scp_core.spawn;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * One spawn rule. Two flavours:
 *
 * <ol>
 *   <li><b>Typed</b> — {@code builder.entity(MY_TYPE)}: the built action picks a
 *       random player, finds a ground spot near them, instantiates the
 *       type, and counts existing instances toward the cap.</li>
 *   <li><b>Custom</b> — {@code builder.action(ctx -> ...)}: you write the
 *       spawn logic.</li>
 * </ol>
 *
 * <p>Entries are registered in {@link SpawnManager}.
 * {@link #enabled} is mutable so entries can be toggled at runtime.
 */
public final class SpawnEntry {

    public final ResourceLocation id;
    public final SpawnAction action;
    public final List<SpawnCondition> conditions;
    public final int intervalTicks;
    /**
     * Negative means no cap. Typed entries get 5 when no cap was set before entity().
     */
    public final int cap;
    /**
     * When null, the cap is never checked, even if cap is set.
     */
    @Nullable
    public final ToIntFunction<SpawnContext> counter;
    /** Phase offset in ticks so entries don't all fire on the same manager tick. */
    final int tickOffset;

    private boolean enabled;

    /**
     * Takes the action and counter resolved by build(), so typed mode has already replaced them.
     * tickOffset falls in [0, 99]; floorMod keeps negative hash codes non-negative, for example -7
     * gives 93.
     */
    private SpawnEntry(Builder builder, SpawnAction action, @Nullable ToIntFunction<SpawnContext> counter) {
        // A null id fails here, at build time.
        this.id = Objects.requireNonNull(builder.id);
        this.action = Objects.requireNonNull(action, "SpawnEntry needs an action or entity(...)");
        // Copied, so conditions added to the builder after build() don't affect this entry.
        // List.copyOf also rejects null conditions.
        this.conditions = List.copyOf(builder.conditions);
        // An interval of 0 or less becomes 1.
        this.intervalTicks = Math.max(1, builder.intervalTicks);
        this.cap = builder.cap;
        this.counter = counter;
        this.enabled = builder.enabled;
        // Spread entries across ticks so entries with the same interval don't
        // all fire on the same tick. Derived from the id hash.
        this.tickOffset = Math.floorMod(id.hashCode(), 100);
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    // --------------------------------------------------------------------

    public static final class Builder {
        final ResourceLocation id;
        final List<SpawnCondition> conditions = new ArrayList<>();
        SpawnAction action;
        ToIntFunction<SpawnContext> counter;
        int intervalTicks = 200;
        /**
         * -1 marks "unset"; entity() replaces it with 5.
         */
        int cap = -1;
        boolean enabled = true;

        // Typed-entity mode. When set, the builder assembles a SpawnAction
        // from the type + spawn-distance range + counter. Leave null for
        // custom-action mode.
        EntityType<?> entityType;
        int spawnMinDist = 24;
        int spawnMaxDist = 64;

        Builder(ResourceLocation id) {
            this.id = id;
        }

        /** Custom imperative spawn logic. Clears any typed-entity setting. */
        public Builder action(SpawnAction a) {
            this.action = a;
            // Clearing the type matters because build() uses entityType over action whenever the
            // type is set.
            this.entityType = null;
            return this;
        }

        /**
         * Typed-entity spawn: pick a random player, place the entity somewhere
         * near them, count existing instances against {@link #cap} before
         * spawning. Sets the cap to 5 if none was set. While a type is set,
         * it replaces any custom {@link #action} at build time.
         */
        public Builder entity(EntityType<?> type) {
            this.entityType = type;
            // This only fills a default. A cap() set earlier is kept, and a cap() set later
            // overrides the 5.
            if (cap < 0) cap = 5;
            return this;
        }

        public Builder spawnDistance(int minBlocks, int maxBlocks) {
            // Not validated. If max is below min, every distance equals min, because the helper
            // clamps the span at 0.
            this.spawnMinDist = minBlocks;
            this.spawnMaxDist = maxBlocks;
            return this;
        }

        public Builder cap(int max) { this.cap = max; return this; }

        /**
         * How often to run the entry. 200 ticks = 10 seconds.
         */
        public Builder interval(int ticks) { this.intervalTicks = ticks; return this; }

        public Builder enabled(boolean e) { this.enabled = e; return this; }

        /**
         * Appended in order. The manager tests conditions in this order and stops at the first
         * failure, so put cheap checks first.
         */
        public Builder when(SpawnCondition c) { this.conditions.add(c); return this; }

        /** Custom counter for the cap. */
        public Builder counter(ToIntFunction<SpawnContext> c) { this.counter = c; return this; }

        public SpawnEntry build() {
            SpawnAction finalAction = action;
            ToIntFunction<SpawnContext> finalCounter = counter;
            if (entityType != null) {
                // Captured into locals so the lambda keeps the build-time values; later builder
                // changes don't alter built entries.
                EntityType<?> type = entityType;
                int minD = spawnMinDist;
                int maxD = spawnMaxDist;
                finalAction = ctx -> {
                    Vec3 pos =
                            SpawnHelpers.findSpawnNearAnyPlayer(ctx, minD, maxD);
                    if (pos == null) return false;
                    Entity e = type.m_20615_(ctx.level());
                    // If no entity is produced for this type, nothing spawns.
                    if (e == null) return false;
                    e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            ctx.random().m_188501_() * 360.0f, 0.0f);
                    return ctx.level().m_7967_(e);
                };
                // A custom counter() takes precedence over the type count, even in typed mode.
                if (finalCounter == null) {
                    // Counts across the whole level, not near the player, so the cap applies per
                    // level.
                    finalCounter = ctx -> SpawnHelpers.countOfType(ctx.level(), type);
                }
            }
            return new SpawnEntry(this, finalAction, finalCounter);
        }
    }
}
