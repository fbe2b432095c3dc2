package net.tordevel.scp_core.temperature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.tordevel.scp_core.Scp_core;
import net.tordevel.scp_core.network.ModNetwork;
import net.tordevel.scp_core.network.TemperatureSyncPacket;

/**
 * Central temperature system. Tracks all active {@link TemperatureField}s, the
 * biome baseline per dimension, registered block watches and entity watches,
 * and answers "what is the temperature here?" queries.
 *
 * <p>Field/dimension maps are {@link ConcurrentHashMap}s.</p>
 */
public final class TemperatureManager {

    private static final TemperatureManager INSTANCE = new TemperatureManager();
    public static TemperatureManager get() { return INSTANCE; }

    /**
     * These intervals are in server ticks: reaction sweeps every 40, damage and HUD sync every 20.
     */
    public static final int REACTION_SWEEP_INTERVAL = 40;
    public static final int DAMAGE_INTERVAL = 20;
    /**
     * This caps the distinct positions fillZone visits. Reaching it makes fillZone return null.
     */
    public static final int FILL_ZONE_MAX_BLOCKS = 4096;

    // ── state ────────────────────────────────────────────────────────────────

    private final Map<ResourceKey<Level>, List<TemperatureField>> fieldsByDim = new ConcurrentHashMap<>();
    private final Map<Long, TemperatureField> fieldsById = new ConcurrentHashMap<>();
    private final Map<ResourceKey<Level>, Integer> baselineOverrides = new ConcurrentHashMap<>();
    private final Map<BlockKey, BlockWatch> blockWatches = new ConcurrentHashMap<>();
    private final Map<Entity, EntityWatch> entityWatches = new ConcurrentHashMap<>();
    private final List<TemperatureListener> updateListeners = new CopyOnWriteArrayList<>();
    private final Set<Block> alwaysReactBlocks = ConcurrentHashMap.newKeySet();
    private final Set<BlockKey> alwaysReactPositions = ConcurrentHashMap.newKeySet();
    private final Map<ResourceKey<Level>, Set<ChunkPos>> pendingChunkScans = new ConcurrentHashMap<>();
    private final Set<LivingEntity> sensitiveEntities = ConcurrentHashMap.newKeySet();
    private final Set<Entity> markedEntities = ConcurrentHashMap.newKeySet();
    private final Set<BlockKey> markedBlocks = ConcurrentHashMap.newKeySet();
    public static final int CHUNK_SCAN_PLAYER_CHUNK_RADIUS = 4; // ~64 blocks
    private int globalTick;

    /** Cached value of the {@code doTemperatureDamage} gamerule. Tracked so we can fire a one-time sync burst on change. */
    private boolean lastDamageRuleOn = true;

    public static final int ALTITUDE_LAPSE_BLOCKS_PER_DEGREE = 10;

    private TemperatureManager() {}

    // ── biome baselines ──────────────────────────────────────────────────────

    public static void setBiomeBaselineOverride(ResourceKey<Level> dim, @Nullable Integer value) {
        // A null dimension is ignored. A null value clears the override, and a non-null value is
        // clamped when stored.
        if (dim == null) return;
        if (value == null) INSTANCE.baselineOverrides.remove(dim);
        else INSTANCE.baselineOverrides.put(dim, Temperature.clamp(value));
    }

    @Nullable
    public static Integer getBiomeBaselineOverride(ResourceKey<Level> dim) {
        return INSTANCE.baselineOverrides.get(dim);
    }

    public static int biomeBaseline(Level level, BlockPos pos) {
        // With no level the answer is 18, the same default used by computeTemperature and
        // getBodyTemperature.
        if (level == null) return 18;
        Integer override = INSTANCE.baselineOverrides.get(level.m_46472_());
        int base;
        // An override replaces only the biome lookup. The altitude lapse below still applies to it
        // outside f_46429_ and f_46430_.
        if (override != null) {
            base = override;
        } else {
            Holder<Biome> holder = level.m_204166_(pos);
            Integer explicit = BiomeTemperatures.get(holder);
            if (explicit != null) {
                base = explicit;
            } else {
                // Fall back to the vanilla biome temperature scaled to degrees.
                float t = holder.m_203334_().m_47554_();
                // Worked example: t = 0.8 gives round(15 + 10) = 25. t = 2.0 gives 40, which
                // becomes 100 in the f_46429_ dimension before clamping.
                base = Math.round(15f + t * 12.5f);
                if (level.m_46472_() == Level.f_46429_) base += 60;
                if (level.m_46472_() == Level.f_46430_) base -= 5;
            }
        }
        if (level.m_46472_() != Level.f_46429_ && level.m_46472_() != Level.f_46430_) {
            int altitude = pos.m_123342_() - level.m_5736_();
            if (altitude > 0) {
                // This uses integer division, so 35 blocks above m_5736_() lowers the value by 3.
                // Positions at or below that height are left unchanged.
                base -= altitude / ALTITUDE_LAPSE_BLOCKS_PER_DEGREE;
            }
        }
        return Temperature.clamp(base);
    }

    // ── fields ───────────────────────────────────────────────────────────────

    public static TemperatureField addField(TemperatureField field) {
        Objects.requireNonNull(field, "field");
        ResourceKey<Level> dim = field.dimension();
        if (dim == null) return field;
        // A field without a dimension is returned unregistered. It never affects a query, and
        // removeField has nothing to find for it.
        INSTANCE.fieldsByDim.computeIfAbsent(dim, k -> new ArrayList<>()).add(field);
        INSTANCE.fieldsById.put(field.id, field);
        return field;
    }

    public static void removeField(TemperatureField field) {
        if (field == null) return;
        INSTANCE.fieldsById.remove(field.id);
        for (List<TemperatureField> list : INSTANCE.fieldsByDim.values()) {
            // Matching is by id across every dimension, so callers need not know where the field
            // was added.
            list.removeIf(f -> f.id == field.id);
        }
    }

    public static int removeFieldsBySource(Object source) {
        if (source == null) return 0;
        int removed = 0;
        for (List<TemperatureField> list : INSTANCE.fieldsByDim.values()) {
            Iterator<TemperatureField> it = list.iterator();
            while (it.hasNext()) {
                TemperatureField f = it.next();
                // Matching uses source.equals, so any source equal to the given one counts. Each
                // match leaves both maps.
                if (source.equals(f.source)) { it.remove(); INSTANCE.fieldsById.remove(f.id); removed++; }
            }
        }
        return removed;
    }

    // ── reactive blocks ──────────────────────────────────────────────────────

    public static void alwaysReactBlock(Block block) {
        if (block != null) INSTANCE.alwaysReactBlocks.add(block);
    }

    public static void clearAlwaysReactBlock(Block block) {
        if (block != null) INSTANCE.alwaysReactBlocks.remove(block);
    }

    /**
     * Add a single world coordinate to the always-react position list. The sweep
     * checks these positions every {@link #REACTION_SWEEP_INTERVAL} ticks as long
     * as the chunk is loaded.
     */
    public static void alwaysReactAt(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        // Returns early when the level's f_46443_ flag is set, so no position is registered for
        // such a level.
        if (level.f_46443_) return;
        INSTANCE.alwaysReactPositions.add(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    public static void clearAlwaysReactAt(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        INSTANCE.alwaysReactPositions.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    // ── entity tethering ─────────────────────────────────────────────────────

    /**
     * Mark an entity. Marked entities count like players for deferred chunk
     * scans, and the reaction sweep runs around them.
     */
    public static void markEntity(Entity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return;
        INSTANCE.markedEntities.add(entity);
    }

    public static void unmarkEntity(Entity entity) {
        if (entity != null) INSTANCE.markedEntities.remove(entity);
    }

    public static boolean isMarked(Entity entity) {
        return entity != null && INSTANCE.markedEntities.contains(entity);
    }

    /**
     * Mark a block position. Marked positions count like players for deferred
     * chunk scans, and the reaction sweep runs around them while loaded,
     * regardless of player distance.
     */
    public static void markBlock(Level level, BlockPos pos) {
        if (level == null || pos == null || level.f_46443_) return;
        INSTANCE.markedBlocks.add(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    public static void unmarkBlock(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        INSTANCE.markedBlocks.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    public static boolean isMarked(Level level, BlockPos pos) {
        if (level == null || pos == null) return false;
        return INSTANCE.markedBlocks.contains(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    // ── listeners ────────────────────────────────────────────────────────────

    public static void addUpdateListener(TemperatureListener listener) {
        if (listener != null) INSTANCE.updateListeners.add(listener);
    }

    public static void removeUpdateListener(TemperatureListener listener) {
        if (listener != null) INSTANCE.updateListeners.remove(listener);
    }

    private void fireListeners(ResourceKey<Level> dim, BlockPos pos, int oldT, int newT) {
        for (TemperatureListener l : updateListeners) {
            try { l.onTemperatureUpdate(dim, pos, oldT, newT); }
            catch (Throwable t) { Scp_core.LOGGER.warn("[Temperature] listener threw", t); }
        }
    }

    // ── queries ──────────────────────────────────────────────────────────────

    /**
     * Ambient temperature at a block. Combines biome baseline, active
     * {@link TemperatureField}s, and source contributions.
     *
     * <p>If a field is marked {@link TemperatureField#builder() absolute}, the
     * smallest-volume absolute field containing {@code pos} wins outright —
     * everything else is ignored.</p>
     */
    public static int getTemperature(Level level, BlockPos pos) {
        return computeTemperature(level, level == null ? null : level.m_46472_(), Vec3.m_82512_(pos), pos);
    }

    public static int getTemperature(Level level, Vec3 point) {
        // Fields are tested at the exact point, while the baseline and sources use the containing
        // block.
        BlockPos pos = BlockPos.m_274446_(point);
        return computeTemperature(level, level == null ? null : level.m_46472_(), point, pos);
    }

    /**
     * Effective "body temperature" for an entity — what counts for damage and
     * for {@link TemperatureSensitive} thresholds. Samples at the entity's
     * block position, applies the entity's armor temperature delta, then
     * runs the result through {@link ArmorStabilization}.
     */
    public static int getBodyTemperature(LivingEntity entity) {
        if (entity == null) return 18;
        // The armor delta is added before stabilization. Ambient 40 with delta -5 gives 35, which
        // ArmorStabilization.apply then adjusts by the total percent before the final clamp.
        int ambient = getTemperature(entity.m_9236_(), entity.m_20183_());
        int armorDelta = ArmorTemperature.computeBodyDelta(entity);
        int raw = ambient + armorDelta;
        int stabilizePct = ArmorStabilization.computeTotalPercent(entity);
        int stabilized = ArmorStabilization.apply(raw, stabilizePct);
        return Temperature.clamp(stabilized);
    }

    private static int computeTemperature(@Nullable Level level, @Nullable ResourceKey<Level> dim, Vec3 point, BlockPos blockPoint) {
        if (level == null || dim == null) return 18;
        int baseline = biomeBaseline(level, blockPoint);
        TemperatureField bestAbsolute = null;
        double bestAbsoluteVolume = Double.POSITIVE_INFINITY;
        int deltaSum = 0;
        List<TemperatureField> list = INSTANCE.fieldsByDim.get(dim);
        if (list != null) {
            for (TemperatureField f : list) {
                if (!f.contains(point)) continue;
                if (f.absolute != null) {
                    double vol = roughVolume(f);
                    // The comparison is strict, so among equal volumes the field met first in the
                    // dimension list is kept. Absolute fields never add to deltaSum.
                    if (vol < bestAbsoluteVolume) { bestAbsolute = f; bestAbsoluteVolume = vol; }
                    continue;
                }
                deltaSum += f.effectiveDeltaAt(point);
            }
        }
        // An absolute field decides the result on its own. Baseline, deltas and TemperatureSources
        // are all ignored, so sources are sampled only when no absolute field contains the point.
        if (bestAbsolute != null) return Temperature.clamp(bestAbsolute.absolute);
        int sourceContribution = TemperatureSources.sampleAt(level, blockPoint);
        return Temperature.clamp(baseline + deltaSum + sourceContribution);
    }

    /** A cheap volume estimate used to pick the "most specific" absolute field when several contain a point. */
    private static double roughVolume(TemperatureField f) {
        if (f.shape instanceof TemperatureShape.Sphere s) {
            // This is the cube of the radius, not a true sphere volume. A sphere of radius 2
            // scores 8 and ties with a 2x2x2 box.
            return s.radius() * s.radius() * s.radius();
        }
        if (f.shape instanceof TemperatureShape.Box b) {
            return Math.max(0.0, b.max().f_82479_ - b.min().f_82479_)
                 * Math.max(0.0, b.max().f_82480_ - b.min().f_82480_)
                 * Math.max(0.0, b.max().f_82481_ - b.min().f_82481_);
        }
        // A shape that is neither Sphere nor Box gets infinite volume. The pick in
        // computeTemperature uses a strict less-than against an infinite start, so such an
        // absolute field is never chosen, and it is not summed as a delta either.
        return Double.POSITIVE_INFINITY;
    }

    // ── block watches ────────────────────────────────────────────────────────

    public static void watchBlock(Level level, BlockPos pos, WatchedTemperatureBlock target) {
        if (level == null || pos == null || target == null) return;
        if (level.f_46443_) return;
        BlockKey key = new BlockKey(level.m_46472_(), pos.m_7949_());
        INSTANCE.blockWatches.put(key, new BlockWatch(key, target));
    }

    public static void unwatchBlock(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        INSTANCE.blockWatches.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    // ── entity watches ───────────────────────────────────────────────────────

    public static void watchEntity(Entity entity, WatchedTemperatureEntity target) {
        if (entity == null || target == null) return;
        if (entity.m_9236_().f_46443_) return;
        EntityWatch w = new EntityWatch(entity, target);
        INSTANCE.entityWatches.put(entity, w);
        TemperatureField emit = target.emitTemperatureField();
        if (emit != null) {
            // emittedFieldId stays 0 when the target emits no field, and unwatchEntity treats 0 as
            // nothing to remove.
            w.emittedFieldId = emit.id;
            addField(emit);
        }
    }

    public static void unwatchEntity(Entity entity) {
        if (entity == null) return;
        EntityWatch w = INSTANCE.entityWatches.remove(entity);
        if (w != null && w.emittedFieldId != 0L) {
            TemperatureField f = INSTANCE.fieldsById.get(w.emittedFieldId);
            if (f != null) removeField(f);
        }
    }

    // ── fillZone ─────────────────────────────────────────────────────────────

    @Nullable
    public static TemperatureField fillZone(ServerLevel level, BlockPos seed, int temperature, Object source) {
        if (level == null || seed == null) return null;
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(seed.m_7949_());
        int minX = seed.m_123341_(), maxX = seed.m_123341_();
        int minY = seed.m_123342_(), maxY = seed.m_123342_();
        int minZ = seed.m_123343_(), maxZ = seed.m_123343_();
        int worldMinY = level.m_141937_();
        int worldMaxY = level.m_151558_() - 1;
        boolean leaks = false;
        while (!queue.isEmpty() && visited.size() < FILL_ZONE_MAX_BLOCKS) {
            BlockPos p = queue.poll();
            // A position can be queued from several neighbours before it is polled. This add drops
            // the repeats, so visited.size() counts distinct positions only.
            if (!visited.add(p)) continue;
            minX = Math.min(minX, p.m_123341_()); maxX = Math.max(maxX, p.m_123341_());
            minY = Math.min(minY, p.m_123342_()); maxY = Math.max(maxY, p.m_123342_());
            minZ = Math.min(minZ, p.m_123343_()); maxZ = Math.max(maxZ, p.m_123343_());
            if (p.m_123342_() <= worldMinY || p.m_123342_() >= worldMaxY || !level.m_46749_(p)) { leaks = true; break; }
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                if (visited.contains(n)) continue;
                // An unloaded neighbour is queued unread; polled, it counts as a leak.
                if (!level.m_46749_(n)) { queue.add(n); continue; }
                BlockState ns = level.m_8055_(n);
                // A neighbour joins the flood if ns.m_60795_() holds, or if it is not an insulator
                // and its m_60812_ shape reports m_83281_(). The seed itself is never tested.
                if (ns.m_60795_() || (!Insulators.isInsulator(ns.m_60734_()) && ns.m_60812_(level, n).m_83281_())) {
                    queue.add(n);
                }
            }
        }
        // Null means no closed zone was found. The flood reached the world's top or bottom layer,
        // touched an unloaded position, or reached 4096 visited positions. A leak breaks out at
        // once, so only an enclosed space under the cap yields a field.
        if (leaks || visited.size() >= FILL_ZONE_MAX_BLOCKS) return null;
        BlockPos min = new BlockPos(minX, minY, minZ);
        BlockPos max = new BlockPos(maxX, maxY, maxZ);
        // The box spans the extreme visited coordinates, so for an L-shaped room it also covers
        // positions outside the room that lie within those extremes. Being absolute, it overrides
        // every query inside it.
        TemperatureField field = TemperatureField.builder()
                .inDimension(level).box(min, max)
                .absolute(temperature).source(source).build();
        return addField(field);
    }

    // ── events ───────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();
        if (entity instanceof WatchedTemperatureEntity wte) watchEntity(entity, wte);
        // Register every LivingEntity that opts in to TemperatureSensitive so
        // tickEntityDamage doesn't need to scan the world for it.
        if (entity instanceof LivingEntity le
                && entity instanceof TemperatureSensitive) {
            INSTANCE.sensitiveEntities.add(le);
        }
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        unwatchEntity(entity);
        if (entity instanceof LivingEntity le) {
            INSTANCE.sensitiveEntities.remove(le);
        }
        // Leaving a level also unmarks the entity, so it must be marked again to count.
        INSTANCE.markedEntities.remove(entity);
    }

    // A volatile flag set once any block type implementing WatchedTemperatureBlock
    // is registered. Lets onChunkLoad skip its scan when none are.
    private static volatile boolean anyWatchedBlockTypeRegistered = false;

    /**
     * Mark a watched-block type as registered. Call for blocks that implement
     * {@link WatchedTemperatureBlock}. Sets a fast-path flag so chunk-load
     * scans skip altogether when nothing is registered.
     */
    public static void markWatchedBlockTypeRegistered() {
        // This flag is never cleared, not even on server stop.
        anyWatchedBlockTypeRegistered = true;
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        // Fast exit: nothing has registered any watched/always-react block
        // types, so chunk scans would find nothing.
        if (!anyWatchedBlockTypeRegistered && alwaysReactBlocks.isEmpty()) return;
        // A chunk loaded far from every player, marked entity and marked block is queued rather
        // than scanned, and the server tick retries it every 40 ticks.
        if (!hasPlayerNearChunk(level, chunk.m_7697_(), CHUNK_SCAN_PLAYER_CHUNK_RADIUS)) {
            INSTANCE.pendingChunkScans
                    .computeIfAbsent(level.m_46472_(), k -> ConcurrentHashMap.newKeySet())
                    .add(chunk.m_7697_());
            return;
        }
        scanChunkForWatched(level, chunk);
    }

    private void scanChunkForWatched(ServerLevel level, LevelChunk chunk) {
        boolean hasAlwaysReact = !alwaysReactBlocks.isEmpty();
        boolean watchPossible = anyWatchedBlockTypeRegistered;
        if (!hasAlwaysReact && !watchPossible) return;
        LevelChunkSection[] sections = chunk.m_7103_();
        int chunkMinX = chunk.m_7697_().m_45604_();
        int chunkMinZ = chunk.m_7697_().m_45605_();
        int worldMinY = chunk.m_141937_();
        for (int sIdx = 0; sIdx < sections.length; sIdx++) {
            LevelChunkSection section = sections[sIdx];
            if (section == null || section.m_188008_()) continue;
            // The section-wide m_63002_ checks can skip a section before its 4096-position loop.
            boolean sectionHasWatched = watchPossible
                    && section.m_63002_(s -> s.m_60734_() instanceof WatchedTemperatureBlock);
            boolean sectionHasAlways = hasAlwaysReact
                    && section.m_63002_(s -> alwaysReactBlocks.contains(s.m_60734_()));
            if (!sectionHasWatched && !sectionHasAlways) continue;
            // Sections are stacked 16 high from the chunk's m_141937_(). With -64, section 5
            // starts at y 16.
            int sectionMinY = worldMinY + sIdx * 16;
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                BlockState state = section.m_62982_(x, y, z);
                Block block = state.m_60734_();
                BlockPos pos = new BlockPos(chunkMinX + x, sectionMinY + y, chunkMinZ + z);
                if (sectionHasWatched && block instanceof WatchedTemperatureBlock wtb) {
                    watchBlock(level, pos, wtb);
                }
                if (sectionHasAlways && alwaysReactBlocks.contains(block)) {
                    // This adds straight to the set, bypassing alwaysReactAt. The position stays
                    // until its chunk unloads.
                    INSTANCE.alwaysReactPositions.add(new BlockKey(level.m_46472_(), pos));
                }
            }
        }
    }

    /** Returns true if any player, live marked entity or marked block is within {@code chunkRadius} chunks of {@code cp}. */
    private boolean hasPlayerNearChunk(ServerLevel level, ChunkPos cp, int chunkRadius) {
        // Distance is measured in whole chunks on a circle. With radius 4, offset (4, 0) counts,
        // but (3, 3) does not because 18 > 16.
        int r2 = chunkRadius * chunkRadius;
        for (ServerPlayer p : level.m_6907_()) {
            ChunkPos pp = p.m_146902_();
            int dx = pp.f_45578_ - cp.f_45578_, dz = pp.f_45579_ - cp.f_45579_;
            if (dx * dx + dz * dz <= r2) return true;
        }
        for (Entity e : INSTANCE.markedEntities) {
            // Dead entities and entities in another level do not make a chunk eligible.
            if (e.m_9236_() != level) continue;
            if (!e.m_6084_()) continue;
            ChunkPos pp = e.m_146902_();
            int dx = pp.f_45578_ - cp.f_45578_, dz = pp.f_45579_ - cp.f_45579_;
            if (dx * dx + dz * dz <= r2) return true;
        }
        for (BlockKey k : INSTANCE.markedBlocks) {
            if (!k.dim.equals(level.m_46472_())) continue;
            // The shift by 4 turns block coordinates into chunk coordinates and rounds toward
            // negative infinity, so block -1 is in chunk -1.
            int bx = k.pos.m_123341_() >> 4, bz = k.pos.m_123343_() >> 4;
            int dx = bx - cp.f_45578_, dz = bz - cp.f_45579_;
            if (dx * dx + dz * dz <= r2) return true;
        }
        return false;
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        var chunkAccess = event.getChunk();
        ResourceKey<Level> dim = level.m_46472_();
        // evict any watched positions that lived in this chunk
        int minX = chunkAccess.m_7697_().m_45604_(), maxX = chunkAccess.m_7697_().m_45608_();
        int minZ = chunkAccess.m_7697_().m_45605_(), maxZ = chunkAccess.m_7697_().m_45609_();
        Predicate<BlockKey> inChunk = k ->
                k.dim.equals(dim) && k.pos.m_123341_() >= minX && k.pos.m_123341_() <= maxX && k.pos.m_123343_() >= minZ && k.pos.m_123343_() <= maxZ;
        INSTANCE.blockWatches.keySet().removeIf(inChunk);
        // alwaysReactPositions and markedBlocks are evicted on chunk unload too.
        INSTANCE.alwaysReactPositions.removeIf(inChunk);
        // Positions added by alwaysReactAt and markBlock are lost here and must be registered
        // again after a reload. Watches and scan-found positions can return when the reloaded
        // chunk is scanned.
        INSTANCE.markedBlocks.removeIf(inChunk);
        // also remove this chunk from any pending chunk-scan list
        Set<ChunkPos> pending = INSTANCE.pendingChunkScans.get(dim);
        if (pending != null) pending.remove(chunkAccess.m_7697_());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        globalTick++;

        for (BlockWatch w : INSTANCE.blockWatches.values()) {
            int interval = Math.max(1, w.target.temperatureTickInterval());
            // tickOffset staggers watches that share an interval. With interval 20, offsets 3 and
            // 23 fire on the same ticks, while offsets 3 and 4 fire one tick apart.
            if ((globalTick + w.tickOffset) % interval != 0) continue;
            ServerLevel level = server.m_129880_(w.key.dim);
            if (level == null) continue;
            int now = getTemperature(level, w.key.pos);
            // The first sample only records the value. Callbacks fire from the second sample on,
            // and only when the value has changed.
            if (w.initialized && now == w.lastValue) continue;
            int old = w.initialized ? w.lastValue : now;
            w.lastValue = now;
            boolean wasInit = w.initialized;
            w.initialized = true;
            if (wasInit) {
                // Shared listeners run before the watch's own target. Each call is wrapped, so a
                // throwing one does not stop the others or the tick.
                fireListeners(w.key.dim, w.key.pos, old, now);
                safeFire(() -> w.target.onTemperatureUpdate(w.key.dim, w.key.pos, old, now));
            }
        }

        for (EntityWatch w : INSTANCE.entityWatches.values()) {
            // Watches whose entity returns false from m_6084_() are kept but not sampled. They are
            // dropped only by the removeIf at the end of the tick or by onEntityLeave.
            if (!w.entity.m_6084_()) continue;
            int interval = Math.max(1, w.target.temperatureTickInterval());
            if ((globalTick + w.tickOffset) % interval != 0) continue;
            if (!(w.entity.m_9236_() instanceof ServerLevel level)) continue;
            BlockPos pos = w.entity.m_20183_();
            int now = getTemperature(level, pos);
            if (w.initialized && now == w.lastValue) continue;
            int old = w.initialized ? w.lastValue : now;
            w.lastValue = now;
            boolean wasInit = w.initialized;
            w.initialized = true;
            if (wasInit) {
                fireListeners(level.m_46472_(), pos, old, now);
                safeFire(() -> w.target.onTemperatureUpdate(level.m_46472_(), pos, old, now));
            }
        }

        // ── gamerule change cache ────────────────────────────────────────────
        // Sample via the overworld; gamerules are shared server-wide so it
        // doesn't matter which dimension we read from.
        ServerLevel overworld = server.m_129783_();
        if (overworld != null && TemperatureRules.DO_TEMPERATURE_DAMAGE != null) {
            boolean cur = overworld.m_46469_().m_46207_(TemperatureRules.DO_TEMPERATURE_DAMAGE);
            // lastDamageRuleOn starts true, so a server whose rule is off sends this burst on its
            // first tick.
            if (cur != INSTANCE.lastDamageRuleOn) {
                INSTANCE.lastDamageRuleOn = cur;
                // push a one-time sync burst to every connected player so the client mirrors the new state without waiting for the next damage tick
                for (ServerLevel lvl : server.m_129785_()) {
                    for (ServerPlayer p : lvl.m_6907_()) {
                        int body = getBodyTemperature(p);
                        ModNetwork.sendTo(p, new TemperatureSyncPacket(body, cur));
                    }
                }
            }
        }

        // ── periodic entity damage + HUD sync ─────────────────────────────────
        // Runs every DAMAGE_INTERVAL ticks. Every player gets a
        // TemperatureSyncPacket; players and TemperatureSensitive entities
        // take damage when doTemperatureDamage is on.
        if (globalTick % DAMAGE_INTERVAL == 0) {
            tickEntityDamage(server);
        }

        // Deferred chunk scans: every 40 ticks, scan up to 16 queued chunks
        // per dimension that now have a player nearby.
        if (globalTick % 40 == 0 && !INSTANCE.pendingChunkScans.isEmpty()) {
            for (Map.Entry<ResourceKey<Level>, Set<ChunkPos>> e : INSTANCE.pendingChunkScans.entrySet()) {
                ServerLevel lvl = server.m_129880_(e.getKey());
                if (lvl == null) continue;
                Iterator<ChunkPos> it = e.getValue().iterator();
                int processed = 0;
                // Chunks that still have no nearby anchor are skipped in place and do not count
                // toward the 16, so they wait for a later pass.
                while (it.hasNext() && processed < 16) {
                    ChunkPos cp = it.next();
                    if (!hasPlayerNearChunk(lvl, cp, CHUNK_SCAN_PLAYER_CHUNK_RADIUS)) continue;
                    LevelChunk chunk = lvl.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_);
                    // A chunk m_7131_ cannot return is dropped from the queue without a scan.
                    if (chunk == null) { it.remove(); continue; }
                    scanChunkForWatched(lvl, chunk);
                    it.remove();
                    processed++;
                }
            }
        }

        if (globalTick % REACTION_SWEEP_INTERVAL == 0) {
            sweepReactions(server);
        }
        // Watches whose entity reports m_213877_() are dropped here once per tick, after all
        // sweeps.
        INSTANCE.entityWatches.entrySet().removeIf(e -> e.getKey() == null || e.getKey().m_213877_());
    }

    /**
     * Per-entity damage + HUD-sync tick. Two responsibilities:
     * <ul>
     *   <li><b>HUD sync.</b> Every living player receives a
     *       {@link TemperatureSyncPacket} with their current body temperature
     *       AND the current state of the {@code doTemperatureDamage} gamerule.</li>
     *   <li><b>Damage.</b> When the gamerule is on, players and
     *       {@link TemperatureSensitive} entities affected by their body
     *       temperature get damaged. Players in creative/spectator are skipped.</li>
     * </ul>
     */
    private void tickEntityDamage(MinecraftServer server) {
        // Iterate only the entities we've been told about — LivingEntity
        // opt-in (registered on EntityJoinLevelEvent) plus players.
        for (ServerLevel level : server.m_129785_()) {
            boolean ruleOn = level.m_46469_().m_46207_(TemperatureRules.DO_TEMPERATURE_DAMAGE);

            // ── HUD sync + damage to players ─────────────────────────────
            for (ServerPlayer p : level.m_6907_()) {
                if (!p.m_6084_()) continue;
                // The packet is sent before the damage checks, so creative and spectator players
                // still receive their body temperature.
                int body = getBodyTemperature(p);
                ModNetwork.sendTo(p, new TemperatureSyncPacket(body, ruleOn));
                if (!ruleOn) continue;  // off → no damage, just the bar
                if (p.m_7500_() || p.m_5833_()) continue;
                applyTemperatureDamageAt(level, p, body);
            }
            if (!ruleOn) continue;  // off → no damage, just the bar

            // ── damage to TemperatureSensitive entities ───────────────────
            for (LivingEntity le : INSTANCE.sensitiveEntities) {
                if (le.m_9236_() != level) continue;
                if (!le.m_6084_() || le.m_213877_()) continue;
                if (!(le instanceof TemperatureSensitive sensitive)) continue;
                int body = getBodyTemperature(le);
                // affectedByTemperature must agree first. After that, the -12 and 32 thresholds
                // still decide whether anything happens.
                if (!sensitive.affectedByTemperature(body)) continue;
                applyTemperatureDamageAt(level, le, body);
            }
        }
    }

    private static void applyTemperatureDamageAt(ServerLevel level, LivingEntity le, int body) {
        // From -11 to 31 inclusive nothing happens. At 32 or above this is 1.0 damage once per
        // DAMAGE_INTERVAL, that is every 20 ticks.
        if (body <= Temperature.FREEZE_THRESHOLD) {
            applyFreezeProgress(level, le);
        } else if (body >= Temperature.BURN_THRESHOLD) {
            le.m_6469_(burnDamage(level), 1.0f);
        }
    }

    /** Entities that can freeze gain frozen ticks; others take freeze damage directly. */
    private static void applyFreezeProgress(ServerLevel level, LivingEntity le) {
        if (!le.m_142079_()) {
            le.m_6469_(freezeDamage(level), 1.0f);
            return;
        }
        le.m_146917_(le.m_146891_() + FREEZE_TICKS_HOLD_BUFFER);
    }

    /** Vanilla freeze damage source. */
    private static DamageSource freezeDamage(ServerLevel level) {
        return level.m_269111_().m_269109_();
    }

    /** Damage source for burning at high temperature. */
    private static DamageSource burnDamage(ServerLevel level) {
        return level.m_269111_().m_269549_();
    }

    /**
     * Honor the {@code doTemperatureUpdates} gamerule. When false, temperature
     * queries still answer but the block reaction sweeps skip this level.
     */
    private static boolean updatesAllowed(ServerLevel level) {
        if (level == null) return false;
        return TemperatureRules.DO_TEMPERATURE_UPDATES == null
                || level.m_46469_().m_46207_(TemperatureRules.DO_TEMPERATURE_UPDATES);
    }

    private void sweepReactions(MinecraftServer server) {
        // With no reactions registered, all three layers are skipped.
        if (BlockReactions.all().isEmpty()) return;
        // Layer 1 — sweep around active TemperatureField centers. Gated by
        // doTemperatureUpdates.
        for (Map.Entry<ResourceKey<Level>, List<TemperatureField>> e : INSTANCE.fieldsByDim.entrySet()) {
            ServerLevel level = server.m_129880_(e.getKey());
            if (level == null || !updatesAllowed(level)) continue;
            for (TemperatureField f : e.getValue()) {
                Vec3 c = f.center();
                BlockPos centerPos = BlockPos.m_274446_(c);
                // The radius is half of the bounds' m_82309_() value, at least 1, rounded up. A
                // value of 7.0 gives r = 4, a 9x9x9 cube around the center.
                int r = (int) Math.ceil(Math.max(1.0, f.shape.bounds(c).m_82309_() / 2.0));
                int reactionsThisField = 0;
                outer:
                for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                    if (reactionsThisField >= SOURCE_REACTION_CAP) break outer;
                    BlockPos p = centerPos.m_7918_(dx, dy, dz);
                    // Only loaded positions inside the field itself react, so the corners of the
                    // cube outside a sphere are skipped.
                    if (!level.m_46749_(p) || !f.contains(Vec3.m_82512_(p))) continue;
                    BlockState s = level.m_8055_(p);
                    if (!BlockReactions.isReactive(s.m_60734_())) continue;
                    int temp = getTemperature(level, p);
                    var reaction = BlockReactions.find(s, temp);
                    if (reaction == null) continue;
                    level.m_7731_(p, reaction.result().m_49966_(), 3);
                    if (reaction.effect() != null) reaction.effect().run(level, p);
                    reactionsThisField++;
                }
            }
        }
        // Layer 2 — sweep around each player, each marked entity and each
        // marked block.
        HashSet<BlockKey> visited = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            if (!updatesAllowed(level)) continue;
            for (ServerPlayer player : level.m_6907_()) {
                sweepAround(level, player.m_20183_(), PLAYER_REACTION_RADIUS, PLAYER_REACTION_CAP, true, visited);
            }
            // marked entities (per-level) — same sweep around each.
            for (Entity e : INSTANCE.markedEntities) {
                if (e.m_9236_() != level) continue;
                if (!e.m_6084_()) continue;
                sweepAround(level, e.m_20183_(), PLAYER_REACTION_RADIUS, PLAYER_REACTION_CAP, true, visited);
            }
            // marked blocks (per-level) — swept regardless of player distance
            // while loaded.
            for (BlockKey k : INSTANCE.markedBlocks) {
                if (!k.dim.equals(level.m_46472_())) continue;
                if (!level.m_46749_(k.pos)) continue;
                sweepAround(level, k.pos, PLAYER_REACTION_RADIUS, PLAYER_REACTION_CAP, true, visited);
            }
        }
        // Layer 3 — tick alwaysReactPositions (positions registered via
        // {@link #alwaysReactAt} or found by chunk scans).
        Iterator<BlockKey> it2 = INSTANCE.alwaysReactPositions.iterator();
        int count = 0;
        // Only reactions count toward the cap, and positions stay registered after reacting. Every
        // sweep starts again from the set's iteration order, so with more than 64 reacting
        // positions the later ones are not reached that sweep.
        while (it2.hasNext() && count < ALWAYS_REACT_CAP) {
            BlockKey k = it2.next();
            ServerLevel level = server.m_129880_(k.dim);
            if (level == null || !level.m_46749_(k.pos) || !updatesAllowed(level)) continue;
            BlockState s = level.m_8055_(k.pos);
            if (!BlockReactions.isReactive(s.m_60734_())) continue;
            int temp = getTemperature(level, k.pos);
            var reaction = BlockReactions.find(s, temp);
            if (reaction == null) continue;
            level.m_7731_(k.pos, reaction.result().m_49966_(), 3);
            if (reaction.effect() != null) reaction.effect().run(level, k.pos);
            count++;
        }
    }

    private void sweepAround(ServerLevel level, BlockPos center, int radius, int cap,
                             boolean recurseOnSource, Set<BlockKey> visited) {
        int reactions = 0;
        int sourceSubscans = 0;
        // At radius 8 each anchor scans up to 17 * 17 * 17 = 4913 positions. The loops stop as
        // soon as the cap is reached.
        for (int dx = -radius; dx <= radius && reactions < cap; dx++) {
            for (int dy = -radius; dy <= radius && reactions < cap; dy++) {
                for (int dz = -radius; dz <= radius && reactions < cap; dz++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(p)) continue;
                    var key = new BlockKey(level.m_46472_(), p.m_7949_());
                    // Keys include the dimension, so the same coordinates in two levels are
                    // tracked apart. Positions already claimed by a sub-sweep are skipped when the
                    // outer loop reaches them.
                    if (!visited.add(key)) continue;
                    BlockState s = level.m_8055_(p);
                    Block b = s.m_60734_();
                    if (BlockReactions.isReactive(b)) {
                        int temp = getTemperature(level, p);
                        var reaction = BlockReactions.find(s, temp);
                        if (reaction != null) {
                            level.m_7731_(p, reaction.result().m_49966_(), 3);
                            if (reaction.effect() != null) reaction.effect().run(level, p);
                            reactions++;
                        }
                        // A reactive block is never used as a source, even when it is registered
                        // as one.
                        continue;
                    }
                    // If this block is a registered heat/freeze source, run a
                    // sub-sweep within its radius. Sub-sweeps don't recurse
                    // further (one level deep).
                    if (recurseOnSource && sourceSubscans < SOURCE_SUBSCAN_CAP) {
                        TemperatureSources.Source src = TemperatureSources.lookup(b);
                        if (src == null) continue;
                        int subRadius = Math.max(1, src.radius());
                        // Sub-sweeps pass false and so never recurse. Each uses its own
                        // SOURCE_REACTION_CAP, and its reactions do not count toward the caller's
                        // cap. After 16 sub-sweeps, further sources are skipped.
                        sweepAround(level, p, subRadius, SOURCE_REACTION_CAP, false, visited);
                        sourceSubscans++;
                    }
                }
            }
        }
    }

    private static void safeFire(Runnable r) {
        try { r.run(); }
        catch (Throwable t) { Scp_core.LOGGER.warn("[Temperature] callback threw", t); }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // updateListeners, alwaysReactBlocks, the watched-type flag, globalTick and
        // lastDamageRuleOn are not reset here. They carry into the next server started in the same
        // process.
        INSTANCE.fieldsByDim.clear();
        INSTANCE.fieldsById.clear();
        INSTANCE.baselineOverrides.clear();
        INSTANCE.blockWatches.clear();
        INSTANCE.entityWatches.clear();
        INSTANCE.alwaysReactPositions.clear();
        INSTANCE.pendingChunkScans.clear();
        INSTANCE.sensitiveEntities.clear();
        INSTANCE.markedEntities.clear();
        INSTANCE.markedBlocks.clear();
    }

    // ── sweep tuning ─────────────────────────────────────────────────────────

    /** Frozen ticks added per damage tick to an entity that can freeze. */
    public static final int FREEZE_TICKS_HOLD_BUFFER = 60;
    /** Radius scanned around each player, marked entity and marked block per sweep. */
    public static final int PLAYER_REACTION_RADIUS = 8;
    /** Cap on reactions per sweep around each anchor. */
    public static final int PLAYER_REACTION_CAP = 32;
    /** Cap on reactions per sweep around each field center and per source sub-sweep. */
    public static final int SOURCE_REACTION_CAP = 24;
    /** Cap on source sub-sweeps per anchor sweep. */
    public static final int SOURCE_SUBSCAN_CAP = 16;
    /** Cap on always-react position reactions per sweep. */
    public static final int ALWAYS_REACT_CAP = 64;

    // ── inner classes ────────────────────────────────────────────────────────

    private record BlockKey(ResourceKey<Level> dim, BlockPos pos) {
        @Override
        public boolean equals(Object o) {
            return o instanceof BlockKey b && (b.dim.equals(dim) && b.pos.equals(pos));
        }

        @Override
        public int hashCode() {
            return Objects.hash(dim, pos);
        }
    }
    private static final class BlockWatch {
        final BlockKey key;
        final WatchedTemperatureBlock target;
        final int tickOffset;
        boolean initialized;
        int lastValue;
        BlockWatch(BlockKey key, WatchedTemperatureBlock target) {
            this.key = key; this.target = target;
            // Keeps the low 8 bits of the position's m_121878_() value, giving an offset from 0 to
            // 255.
            this.tickOffset = (int) (key.pos.m_121878_() & 0xFFL);
        }
    }
    private static final class EntityWatch {
        final Entity entity;
        final WatchedTemperatureEntity target;
        final int tickOffset;
        long emittedFieldId;
        boolean initialized;
        int lastValue;
        EntityWatch(Entity entity, WatchedTemperatureEntity target) {
            this.entity = entity; this.target = target;
            // Entity ids are reduced the same way to 0 to 255. Both offsets shift only the phase,
            // never the interval.
            this.tickOffset = entity.m_19879_() & 0xFF;
        }
    }
}
