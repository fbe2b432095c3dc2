/*
 * Keeps server-side registries of entity and block sources, each paired with zone callbacks, and
 * at the end phase of each server tick runs every due source through tickZones. Entities are added
 * by watchEntity or on level join when they implement WatchedArea, and removed on level leave, by
 * unwatchEntity, or when a per-tick liveness check fails. Blocks are added by scanning loaded
 * chunk sections for WatchedAreaBlock, and removed on chunk unload or when their state check
 * fails. tickZones gathers nearby entities once, buckets them by zone, and diffs against the
 * membership saved in each watch to fire enter, exit and inside callbacks.
 */
package net.tordevel.scp_core.area;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Event-driven entity / block area tracker. Each watched source is checked
 * against its zones on a configurable tick interval.
 *
 * <h3>Lifecycle</h3>
 * Entities implementing {@link WatchedArea} register/unregister automatically
 * via level-join / level-leave events. Blocks implementing
 * {@link WatchedAreaBlock} register via chunk-load scanning and are dropped on
 * chunk unload.
 */
public final class AreaTracker {

    /**
     * The event handlers are instance methods, so they run only for an instance registered on an
     * event bus, while the static API always writes into this one.
     */
    private static final AreaTracker INSTANCE = new AreaTracker();

    public static AreaTracker get() { return INSTANCE; }

    // ---- state ----
    private final Map<Entity, EntityWatch>                       entityWatches = new ConcurrentHashMap<>();
    private final Map<BlockKey, BlockWatch>                      blockWatches  = new ConcurrentHashMap<>();
    /**
     * Counts processed server end-phase ticks and is combined with each watch's tickOffset to
     * decide when that source is due.
     */
    private int globalTick = 0;

    private AreaTracker() { }

    // --- programmatic API ---

    /** Register an arbitrary entity target. Replaces any existing watch. */
    public static void watchEntity(Entity target, AreaCallbacks cb) {
        if (target == null || cb == null) return;
        if (target.m_9236_().f_46443_) return;
        // Creating a new EntityWatch also resets its membership map, so re-watching an entity
        // makes every entity already in range fire enter callbacks again on its next run.
        INSTANCE.entityWatches.put(target, new EntityWatch(target, cb));
    }

    public static void unwatchEntity(Entity target) {
        if (target == null) return;
        INSTANCE.entityWatches.remove(target);
    }

    /** Register a block source. Replaces any existing watch at that position. */
    public static void watchBlock(Level level, BlockPos pos, AreaCallbacks cb) {
        if (level == null || pos == null || cb == null) return;
        if (level.f_46443_) return;
        // The key and the watch both store the position after m_7949_, so unwatchBlock, which
        // builds its key the same way, finds this entry.
        INSTANCE.blockWatches.put(new BlockKey(level.m_46472_(), pos.m_7949_()),
                new BlockWatch(level.m_46472_(), pos.m_7949_(), cb));
    }

    public static void unwatchBlock(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        INSTANCE.blockWatches.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    // --- automatic registration via events ---

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Only non-client levels register here, matching the f_46443_ guard in watchEntity.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof WatchedArea wa) {
            watchEntity(event.getEntity(), wa.areaCallbacks());
        }
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        // Runs without a level check; removing an entity that was never watched leaves the map
        // unchanged.
        unwatchEntity(event.getEntity());
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunkAccess = event.getChunk();
        if (!(chunkAccess instanceof LevelChunk chunk)) return;
        LevelChunkSection[] sections = chunk.m_7103_();
        int chunkMinX = chunk.m_7697_().m_45604_();
        int chunkMinZ = chunk.m_7697_().m_45605_();
        int worldMinY = chunk.m_141937_();
        for (int sIdx = 0; sIdx < sections.length; sIdx++) {
            LevelChunkSection section = sections[sIdx];
            if (section == null || section.m_188008_()) continue;
            // Sections with no WatchedAreaBlock state are skipped before the 4096-cell scan below.
            if (!section.m_63002_(s -> s.m_60734_() instanceof WatchedAreaBlock)) continue;
            // Sections are stacked in 16-block slices from the chunk's minimum Y; for example,
            // with worldMinY -64 and sIdx 5, sectionMinY is -64 + 80 = 16.
            int sectionMinY = worldMinY + sIdx * 16;
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                BlockState state = section.m_62982_(x, y, z);
                Block block = state.m_60734_();
                if (block instanceof WatchedAreaBlock wab) {
                    BlockPos pos = new BlockPos(chunkMinX + x, sectionMinY + y, chunkMinZ + z);
                    // Each matching cell gets its own watch, and any existing watch at the same
                    // position is replaced, which also resets its membership.
                    watchBlock(level, pos, wab.areaCallbacks());
                }
            }
        }
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunkAccess = event.getChunk();
        ResourceKey<Level> dim = level.m_46472_();
        int minX = chunkAccess.m_7697_().m_45604_();
        int maxX = chunkAccess.m_7697_().m_45608_();
        int minZ = chunkAccess.m_7697_().m_45605_();
        int maxZ = chunkAccess.m_7697_().m_45609_();
        // Removes every block watch in this dimension whose coordinates fall inside the inclusive
        // minX..maxX and minZ..maxZ range taken from the chunk position; Y is not checked.
        blockWatches.keySet().removeIf(k ->
                k.dim.equals(dim)
              && k.pos.m_123341_() >= minX && k.pos.m_123341_() <= maxX
              && k.pos.m_123343_() >= minZ && k.pos.m_123343_() <= maxZ);
    }

    // --- per-tick processing ---

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Without this guard, the handler would run in both tick phases and advance globalTick
        // twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        globalTick++;

        // cleanup dead watches
        entityWatches.entrySet().removeIf(e -> {
            Entity ent = e.getKey();
            return ent == null || ent.m_213877_() || !ent.m_6084_();
        });
        blockWatches.entrySet().removeIf(e -> {
            BlockKey k = e.getKey();
            ServerLevel lvl = server.m_129880_(k.dim);
            // Drops a block watch when the server no longer returns a level for its dimension, or
            // when the state at its position passes m_60795_.
            return lvl == null || lvl.m_8055_(k.pos).m_60795_();
        });

        // entity pass
        for (EntityWatch w : entityWatches.values()) {
            // Fires once every tickInterval ticks, phase-shifted by the offset; for example, with
            // interval 4, offset 6 and globalTick 2, (2 + 6) % 4 is 0, so it runs at globalTick 2,
            // 6, 10 and so on.
            if ((globalTick + w.tickOffset) % w.cb.tickInterval != 0) continue;
            // Uses the entity's current level on each run, so a watched entity that changes
            // dimension is checked where it is now.
            if (!(w.target.m_9236_() instanceof ServerLevel level)) continue;
            tickZones(level, w.target.m_20182_(), w.target, AreaSource.of(w.target), w.cb, w.insideByZone);
        }
        // block pass
        for (BlockWatch w : blockWatches.values()) {
            if ((globalTick + w.tickOffset) % w.cb.tickInterval != 0) continue;
            ServerLevel level = server.m_129880_(w.dim);
            if (level == null) continue;
            // Blocks are checked around m_82512_ of their position, and no entity is passed as
            // self.
            tickZones(level, Vec3.m_82512_(w.pos), null, AreaSource.of(level, w.pos), w.cb, w.insideByZone);
        }
    }

    private void tickZones(ServerLevel level, Vec3 center, Entity self, AreaSource source,
                           AreaCallbacks cb, Map<String, Set<UUID>> insideByZone) {
        // Maximum radius — used to bound the entity scan once. Smaller zones
        // are a filtered subset of that broader set.
        List<AreaCallbacks.Zone> zones = cb.zones;
        double maxR = 0.0;
        for (AreaCallbacks.Zone z : zones) if (z.radius() > maxR) maxR = z.radius();
        // Sizes the query box from the largest radius; for zones of 25, 10 and 5, maxR is 25 and
        // each box dimension is 50.
        AABB queryBox = AABB.m_165882_(center, maxR * 2.0, maxR * 2.0, maxR * 2.0);
        // The watched entity (null for blocks) and the builder's entity filter go to the level
        // query, so filtered-out entities never join any zone.
        List<Entity> candidates = level.m_6249_(self, queryBox, cb.entityFilter::test);

        // Rebuild this zone-membership snapshot once, then diff against insideByZone per zone.
        Map<String, Set<UUID>> nowByZone = new HashMap<>();
        for (AreaCallbacks.Zone z : zones) nowByZone.put(z.id(), new HashSet<>());
        for (Entity e : candidates) {
            double dsq = e.m_20182_().m_82557_(center);
            for (AreaCallbacks.Zone z : zones) {
                // An entity inside several concentric zones is added to each; the comparison is
                // inclusive, so at radius 10 a squared distance of exactly 100 counts as inside.
                if (dsq <= z.radiusSq()) nowByZone.get(z.id()).add(e.m_20148_());
            }
        }

        for (AreaCallbacks.Zone z : zones) {
            String zid = z.id();
            Set<UUID> now  = nowByZone.get(zid);
            // On a zone's first run, the previous set is empty, so every current member fires
            // enter.
            Set<UUID> prev = insideByZone.computeIfAbsent(zid, k -> new HashSet<>());

            // ENTER
            for (UUID id : now) {
                if (prev.contains(id)) continue;
                Entity ent = level.m_8791_(id);
                // Members that the level can no longer resolve by UUID get no callback.
                if (ent == null) continue;
                AreaCallback specific = cb.onEnterByZone.get(zid);
                if (specific != null) specific.invoke(ent, zid, source);
                // For each entity, the zone-specific callback runs before the any-zone callback,
                // and within a zone all enter callbacks run before any exit callbacks.
                if (cb.onEnterAny != null) cb.onEnterAny.invoke(ent, zid, source);
            }

            // EXIT
            for (UUID id : prev) {
                if (now.contains(id)) continue;
                Entity ent = level.m_8791_(id);
                // An entity that left this level fires no exit callback, but it still drops out of
                // membership when the set is replaced below.
                if (ent == null) continue;
                AreaCallback specific = cb.onExitByZone.get(zid);
                if (specific != null) specific.invoke(ent, zid, source);
                if (cb.onExitAny != null) cb.onExitAny.invoke(ent, zid, source);
            }

            // INSIDE — repeats for every current member every tick-of-this-zone.
            AreaCallback whileSpecific = cb.whileInsideByZone.get(zid);
            // Inside callbacks also fire for entities that entered on this same run, right after
            // their enter callbacks.
            if (whileSpecific != null || cb.whileInsideAny != null) {
                for (UUID id : now) {
                    Entity ent = level.m_8791_(id);
                    if (ent == null) continue;
                    if (whileSpecific != null) whileSpecific.invoke(ent, zid, source);
                    if (cb.whileInsideAny != null) cb.whileInsideAny.invoke(ent, zid, source);
                }
            }

            // Replacing the saved set with this run's set makes the next run diff against it;
            // entities that could not be resolved are kept out of the new set only if they were
            // absent from the query.
            insideByZone.put(zid, now);
        }
    }

    // --- on-server-stop cleanup ---

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // The singleton outlives a server, so clearing here keeps watches and their membership
        // from carrying into a later server in the same process.
        entityWatches.clear();
        blockWatches.clear();
    }

    // ---- internal records ----

    private static final class EntityWatch {
        final Entity target;
        final AreaCallbacks cb;
        final int tickOffset;
        final Map<String, Set<UUID>> insideByZone = new HashMap<>();

        EntityWatch(Entity target, AreaCallbacks cb) {
            this.target     = target;
            this.cb         = cb;
            // Masking keeps the offset between 0 and 255, so sources with different m_19879_
            // values tend to fall on different ticks.
            this.tickOffset = target.m_19879_() & 0xFF;  // spread sources across ticks
        }
    }

    private static final class BlockWatch {
        final ResourceKey<Level> dim;
        final BlockPos pos;
        final AreaCallbacks cb;
        final int tickOffset;
        final Map<String, Set<UUID>> insideByZone = new HashMap<>();

        BlockWatch(ResourceKey<Level> dim, BlockPos pos, AreaCallbacks cb) {
            this.dim        = dim;
            this.pos        = pos;
            this.cb         = cb;
            // Derives the offset from the low 8 bits of m_121878_, giving a value between 0 and
            // 255.
            this.tickOffset = (int) (pos.m_121878_() & 0xFF);
        }
    }

    private record BlockKey(ResourceKey<Level> dim, BlockPos pos) {
        @Override public boolean equals(Object o) {
            // Compares dimension and position by value, so a freshly built key from unwatchBlock
            // or from chunk-unload filtering matches the stored entry.
            return o instanceof BlockKey b && b.dim.equals(dim) && b.pos.equals(pos);
        }
        @Override public int hashCode() { return Objects.hash(dim, pos); }
    }
}
