/*
 * Keeps per-dimension Hume baselines, spatial fields and watches on blocks and entities in one
 * shared instance, and answers point queries by combining them. A query returns the smallest
 * containing field that carries an absolute value. Otherwise it clamps the sum of the baseline,
 * the deltas of every containing field and, when a level is given and the dimension is enabled,
 * the natural-source sample. Forge event handlers fill the watch maps from chunk loads and entity
 * joins, and prune them on unloads, leaves and server ticks. Each END server tick polls watches on
 * their own interval and fires onHumeUpdate only when the sampled value changes.
 */
package net.tordevel.scp_core.hume;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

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
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.tordevel.scp_core.Scp_core;

/**
 * Server-side authority for {@link Hume} state.
 *
 * <h2>Caller API</h2>
 * <ul>
 *   <li>{@link #getHume(Level, BlockPos)} / {@link #getHume(Level, Vec3)} — the main read.</li>
 *   <li>{@link #setBaseline(ResourceKey, Integer)} / {@link #getBaseline(ResourceKey)} — default value when nothing applies.</li>
 *   <li>{@link #addField(HumeField)} and {@link #removeField(HumeField)} — registry for spatial fields.</li>
 *   <li>{@link #watchBlock}/{@link #unwatchBlock}/{@link #watchEntity}/{@link #unwatchEntity} — event listeners.</li>
 * </ul>
 */
public final class HumeManager {
    /**
     * The static API and the instance event handlers both work on this one object's maps, so they
     * always see the same state.
     */
    private static final HumeManager INSTANCE = new HumeManager();

    public static HumeManager get() {
        return INSTANCE;
    }

    /** Per-dimension baseline. Defaults to {@link #defaultFor(ResourceKey)} when missing. */
    private final Map<ResourceKey<Level>, Integer> baselines = new ConcurrentHashMap<>();

    /** Spatial fields per dimension. */
    private final Map<ResourceKey<Level>, List<HumeField>> fieldsByDim = new ConcurrentHashMap<>();

    /**
     * Fields indexed by their id so an emitter's field can be looked up and
     * removed cheaply when the emitter goes away.
     */
    private final Map<Long, HumeField> fieldsById = new ConcurrentHashMap<>();
    /** Dimensions for which the natural-source block baseline should apply. */
    private final Set<ResourceKey<Level>> naturalSourceDims = ConcurrentHashMap.newKeySet();

    /** Registered block watches. Keyed by (dim, pos). */
    private final Map<BlockKey, BlockWatch> blockWatches = new ConcurrentHashMap<>();
    /** Registered entity watches. Keyed by entity. */
    private final Map<Entity, EntityWatch> entityWatches = new ConcurrentHashMap<>();

    /** Tick counter used by interval logic. */
    private int globalTick;

    /**
     * Private, so INSTANCE stays the only manager.
     */
    private HumeManager() {
    }

    // ---------------------------------------------------------------- baselines

    public static int getBaseline(ResourceKey<Level> dim) {
        // An explicit override wins. A missing entry means none was set, or it was cleared by
        // passing null to setBaseline.
        Integer v = INSTANCE.baselines.get(dim);
        if (v != null) return v;
        return defaultFor(dim);
    }

    public static void setBaseline(ResourceKey<Level> dim, @Nullable Integer value) {
        // Null removes the override so reads fall back to defaultFor. Any other value is clamped
        // before it is stored, so a stored override is always within Hume.clamp's range.
        if (value == null) {
            INSTANCE.baselines.remove(dim);
        } else {
            INSTANCE.baselines.put(dim, Hume.clamp(value));
        }
    }

    /**
     * Enable / disable natural-source block sampling for a dimension. When
     * enabled, every {@link #getHume} call with a level samples a small cube
     * around the query point for registered natural-source blocks.
     */
    public static void setNaturalSourcesEnabled(ResourceKey<Level> dim, boolean enabled) {
        // A null dimension is ignored for both enabling and disabling.
        if (dim == null) return;
        if (enabled) INSTANCE.naturalSourceDims.add(dim);
        else         INSTANCE.naturalSourceDims.remove(dim);
    }

    public static boolean isNaturalSourcesEnabled(ResourceKey<Level> dim) {
        return dim != null && INSTANCE.naturalSourceDims.contains(dim);
    }

    /**
     * Vanilla dimension baselines: Overworld 32, Nether 79, End 12; any other
     * dimension 32. Can be overridden per-dim via {@link #setBaseline}.
     */
    private static int defaultFor(ResourceKey<Level> dim) {
        // Each check matches either the level key by identity or a key whose location equals that
        // built-in dimension type's location.
        if (dim == Level.f_46428_ || dim.m_135782_().equals(BuiltinDimensionTypes.f_223538_.m_135782_()))
            return Hume.OVERWORLD_DEFAULT;
        if (dim == Level.f_46429_ || dim.m_135782_().equals(BuiltinDimensionTypes.f_223539_.m_135782_()))
            return Hume.NETHER_DEFAULT;
        if (dim == Level.f_46430_ || dim.m_135782_().equals(BuiltinDimensionTypes.f_223540_.m_135782_()))
            return Hume.END_DEFAULT;
        // Dimensions that match none of the checks fall through to the Overworld value.
        return Hume.OVERWORLD_DEFAULT;
    }

    // ---------------------------------------------------------------- fields

    public static HumeField addField(HumeField field) {
        // A null field throws NullPointerException with the message "field".
        Objects.requireNonNull(field, "field");
        ResourceKey<Level> dim = field.dimension();
        // A field without a dimension is handed back but goes into neither map, so no query can
        // find it.
        if (dim == null) return field;
        // Per-dimension lists are plain ArrayLists created on first use. Adding the same field
        // twice gives two list entries but only one fieldsById entry.
        INSTANCE.fieldsByDim.computeIfAbsent(dim, k -> new ArrayList<>()).add(field);
        INSTANCE.fieldsById.put(field.id, field);
        return field;
    }

    public static void removeField(HumeField field) {
        if (field == null) return;
        // Removal matches by id, not identity, and scans every dimension's list, so an object
        // carrying the same id removes the registered field too.
        INSTANCE.fieldsById.remove(field.id);
        for (List<HumeField> list : INSTANCE.fieldsByDim.values()) {
            list.removeIf(f -> f.id == field.id);
        }
    }

    /** Removes every field registered by a given source. Returns count removed. */
    public static int removeFieldsBySource(Object source) {
        // Matching uses source.equals(f.source), so a null source removes nothing.
        if (source == null) return 0;
        int removed = 0;
        for (List<HumeField> list : INSTANCE.fieldsByDim.values()) {
            Iterator<HumeField> it = list.iterator();
            while (it.hasNext()) {
                HumeField f = it.next();
                if (source.equals(f.source)) {
                    // Removing through the iterator keeps the scan valid. The id index entry is
                    // dropped at the same time so both maps stay in step.
                    it.remove();
                    INSTANCE.fieldsById.remove(f.id);
                    removed++;
                }
            }
        }
        return removed;
    }

    // ---------------------------------------------------------------- read

    /**
     * Resolves Hume at a block position.
     */
    public static int getHume(Level level, BlockPos pos) {
        // A null level gives a null dimension, which computeHume answers with the Overworld
        // default.
        return computeHume(level, level == null ? null : level.m_46472_(),
                Vec3.m_82512_(pos), pos);
    }

    public static int getHume(Level level, Vec3 point) {
        // Fields test the exact point, while natural-source sampling uses this block position.
        BlockPos pos = BlockPos.m_274446_(point);
        return computeHume(level, level == null ? null : level.m_46472_(), point, pos);
    }

    public static int getHume(ResourceKey<Level> dim, Vec3 point) {
        // With no level, fields and the baseline still apply, but natural sources are never
        // sampled.
        return computeHume(null, dim, point, BlockPos.m_274446_(point));
    }

    private static int computeHume(@Nullable Level level,
                                   @Nullable ResourceKey<Level> dim, Vec3 point,
                                   BlockPos blockPoint) {
        // A query with no dimension skips baselines, fields and natural sources entirely.
        if (dim == null) return Hume.OVERWORLD_DEFAULT;

        int baseline = getBaseline(dim);
        HumeField bestAbsolute = null;
        // Starting at infinity lets the first containing absolute field win.
        double bestAbsoluteVolume = Double.POSITIVE_INFINITY;
        int deltaSum = 0;

        List<HumeField> list = INSTANCE.fieldsByDim.get(dim);
        if (list != null) {
            for (HumeField f : list) {
                if (!f.contains(point)) continue;
                if (f.absolute != null) {
                    // Smallest containing volume wins. Approximation: radius^3 for
                    // spheres, exact for boxes.
                    double vol = roughVolume(f);
                    // Strict less-than means that on equal volumes the field earlier in list
                    // order, the one added first, is kept.
                    if (vol < bestAbsoluteVolume) {
                        bestAbsolute = f;
                        bestAbsoluteVolume = vol;
                    }
                } else {
                    deltaSum += f.effectiveDeltaAt(point);
                }
            }
        }

        // An absolute field discards everything else. For example, with baseline 32, a containing
        // delta field of +10 and a containing absolute field of 5, the result is 5.
        if (bestAbsolute != null) {
            return Hume.clamp(bestAbsolute.absolute);
        }
        // Sampling walks a cube of blocks, so it runs only with a level and only for enabled
        // dimensions.
        int natural = level != null && isNaturalSourcesEnabled(dim)
                ? NaturalHumeSources.sampleAt(level, blockPoint)
                : 0;
        // Example: Overworld baseline 32, two delta fields of +5 and -3, and a natural sample of
        // -4 give Hume.clamp(30).
        return Hume.clamp(baseline + deltaSum + natural);
    }

    private static double roughVolume(HumeField f) {
        // A sphere's volume is radius cubed without the 4/3·π factor. Radius 2 scores 8, while a
        // 4×4×4 box scores 64.
        if (f.shape instanceof HumeShape.Sphere s) {
            double r = s.radius();
            return r * r * r;
        }
        if (f.shape instanceof HumeShape.Box b) {
            // Each extent is floored at 0, so an inverted box scores 0 and beats any field with
            // positive volume.
            return Math.max(0, b.max().f_82479_ - b.min().f_82479_)
                 * Math.max(0, b.max().f_82480_ - b.min().f_82480_)
                 * Math.max(0, b.max().f_82481_ - b.min().f_82481_);
        }
        return Double.POSITIVE_INFINITY;
    }

    // ---------------------------------------------------------------- watchers

    public static void watchBlock(Level level, BlockPos pos, WatchedHumeBlock target) {
        // Null arguments and levels with f_46443_ set are refused. A second watch at the same key
        // replaces the first, which resets its initialized state and lastValue.
        if (level == null || pos == null || target == null || level.f_46443_) return;
        BlockKey key = new BlockKey(level.m_46472_(), pos.m_7949_());
        INSTANCE.blockWatches.put(key, new BlockWatch(key, target));
    }

    public static void unwatchBlock(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        // Removing by a freshly built key works because BlockKey equality uses only the dimension
        // and position.
        INSTANCE.blockWatches.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    public static void watchEntity(Entity entity, WatchedHumeEntity target) {
        // Same refusal rules as watchBlock, checked on the entity's level.
        if (entity == null || target == null || entity.m_9236_().f_46443_) return;
        EntityWatch w = new EntityWatch(entity, target);
        INSTANCE.entityWatches.put(entity, w);
        // Register any emitted field now and remember its id so it can be
        // removed together with the watch.
        HumeField emit = target.emitHumeField();
        if (emit != null) {
            // An emittedFieldId of 0 means "no emitted field" in unwatchEntity and in the tick
            // prune.
            w.emittedFieldId = emit.id;
            addField(emit);
        }
    }

    public static void unwatchEntity(Entity entity) {
        if (entity == null) return;
        EntityWatch w = INSTANCE.entityWatches.remove(entity);
        // Only the field recorded at watch time is removed. Looking it up by id tolerates it
        // having already been removed elsewhere.
        if (w != null && w.emittedFieldId != 0) {
            HumeField f = INSTANCE.fieldsById.get(w.emittedFieldId);
            if (f != null) removeField(f);
        }
    }

    // ---------------------------------------------------------------- events

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Joins on levels with f_46443_ set are ignored, matching the guard in watchEntity.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof WatchedHumeEntity whe) {
            watchEntity(event.getEntity(), whe);
        }
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        // There is no side check here. Unwatching an entity that has no watch does nothing.
        unwatchEntity(event.getEntity());
    }

    /**
     * Only ServerLevel events whose chunk is a LevelChunk get scanned.
     */
    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Check each section's palette for any block implementing
        // WatchedHumeBlock. If none, skip the section; otherwise scan it
        // block-by-block and pick out matches.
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
            // Quick palette test.
            if (!section.m_63002_(s -> s.m_60734_() instanceof WatchedHumeBlock)) continue;

            // Sections stack upward in 16-block slices from worldMinY. For example, with worldMinY
            // -64, section 5 starts at y = 16.
            int sectionMinY = worldMinY + sIdx * 16;
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        // Section-local coordinates 0..15 become world coordinates by adding the
                        // chunk's minimum X and Z and the section's base Y.
                        BlockState state = section.m_62982_(x, y, z);
                        Block block = state.m_60734_();
                        if (block instanceof WatchedHumeBlock whb) {
                            BlockPos pos = new BlockPos(chunkMinX + x, sectionMinY + y, chunkMinZ + z);
                            // An existing watch at this position is replaced, so reloading a chunk
                            // restarts each block's first, non-firing sample.
                            watchBlock(level, pos, whb);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunkAccess = event.getChunk();
        ResourceKey<Level> dim = level.m_46472_();
        // Drop watches inside this chunk's bounds.
        int minX = chunkAccess.m_7697_().m_45604_();
        // Bounds are inclusive on both ends and height is not checked, so every watch in the
        // chunk's columns for this dimension goes.
        int maxX = chunkAccess.m_7697_().m_45608_();
        int minZ = chunkAccess.m_7697_().m_45605_();
        int maxZ = chunkAccess.m_7697_().m_45609_();
        blockWatches.keySet().removeIf(k -> k.dim.equals(dim)
                && k.pos.m_123341_() >= minX && k.pos.m_123341_() <= maxX
                && k.pos.m_123343_() >= minZ && k.pos.m_123343_() <= maxZ);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase. globalTick counts only these passes.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        globalTick++;
        // Tick entities first so removed entities free their field emitters before sampling.
        entityWatches.entrySet().removeIf(e -> {
            Entity ent = e.getKey();
            // A watch is dropped when its entity is null, m_213877_() is true or m_6084_() is
            // false. Its emitted field is removed in the same pass.
            if (ent == null || ent.m_213877_() || !ent.m_6084_()) {
                EntityWatch w = e.getValue();
                if (w.emittedFieldId != 0) {
                    HumeField f = fieldsById.get(w.emittedFieldId);
                    if (f != null) removeField(f);
                }
                return true;
            }
            return false;
        });

        // Tick block watches — remove watches whose block doesn't implement the interface anymore.
        blockWatches.entrySet().removeIf(e -> {
            BlockKey k = e.getKey();
            ServerLevel lvl = server.m_129880_(k.dim);
            // Watches in a dimension the server cannot resolve are kept, not dropped.
            if (lvl == null) return false;
            BlockState s = lvl.m_8055_(k.pos);
            // Pruning runs before polling, so a position whose block no longer implements
            // WatchedHumeBlock is not polled this tick.
            return !(s.m_60734_() instanceof WatchedHumeBlock);
        });

        for (BlockWatch w : blockWatches.values()) {
            // Intervals below 1 are treated as 1, meaning every tick.
            int interval = Math.max(1, w.target.humeTickInterval());
            // The offset staggers watches that share an interval. With interval 10 and offset 7,
            // the watch polls when globalTick is 3, 13, 23 and so on.
            if ((globalTick + w.tickOffset) % interval != 0) continue;
            ServerLevel level = server.m_129880_(w.key.dim);
            if (level == null) continue;
            int now = getHume(level, w.key.pos);
            // The first sample only seeds lastValue. After that, only a changed value gets past
            // this check.
            if (w.initialized && now == w.lastValue) continue;
            int old = w.initialized ? w.lastValue : now;
            w.lastValue = now;
            boolean wasInit = w.initialized;
            w.initialized = true;
            if (wasInit) {
                // safeFire logs a throwing listener, so the loop goes on to the remaining watches.
                safeFire(() -> w.target.onHumeUpdate(w.key.dim, w.key.pos, old, now));
            }
        }

        for (EntityWatch w : entityWatches.values()) {
            int interval = Math.max(1, w.target.humeTickInterval());
            if ((globalTick + w.tickOffset) % interval != 0) continue;
            // Entities whose level is not a ServerLevel are skipped for this tick.
            if (!(w.entity.m_9236_() instanceof ServerLevel level)) continue;
            // The position is captured once, so the callback reports the same position that was
            // sampled.
            BlockPos pos = w.entity.m_20183_();
            int now = getHume(level, pos);
            if (w.initialized && now == w.lastValue) continue;
            int old = w.initialized ? w.lastValue : now;
            w.lastValue = now;
            boolean wasInit = w.initialized;
            w.initialized = true;
            if (wasInit) {
                safeFire(() -> w.target.onHumeUpdate(level.m_46472_(), pos, old, now));
            }
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Fields, watches and baselines are cleared. naturalSourceDims and globalTick are left as
        // they are.
        fieldsByDim.clear();
        fieldsById.clear();
        blockWatches.clear();
        entityWatches.clear();
        baselines.clear();
    }

    // ---------------------------------------------------------------- helpers

    private static void safeFire(Runnable r) {
        // Catching Throwable also keeps Errors thrown by listeners from escaping the tick handler.
        try {
            r.run();
        } catch (Throwable t) {
            Scp_core.LOGGER.warn("[Hume] listener threw", t);
        }
    }

    // ---------------------------------------------------------------- internals

    private record BlockKey(ResourceKey<Level> dim, BlockPos pos) {
        /**
         * Equality and hash use only the dimension and position, so separately built keys for the
         * same block find the same watch.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof BlockKey b
                    && b.dim.equals(dim)
                    && b.pos.equals(pos);
        }
        @Override
        public int hashCode() {
            return Objects.hash(dim, pos);
        }
    }

    /**
     * Per-block poll state. tickOffset spreads polling across ticks, while initialized and
     * lastValue carry the previous sample between ticks.
     */
    private static final class BlockWatch {
        final BlockKey key;
        final WatchedHumeBlock target;
        final int tickOffset;
        boolean initialized;
        int lastValue;

        BlockWatch(BlockKey key, WatchedHumeBlock target) {
            this.key = key;
            this.target = target;
            // The low 8 bits of pos.m_121878_(), giving an offset from 0 to 255.
            this.tickOffset = (int) (key.pos.m_121878_() & 0xFFL);
        }
    }

    /**
     * Entity counterpart of BlockWatch, which also records the id of the field registered on the
     * entity's behalf.
     */
    private static final class EntityWatch {
        final Entity entity;
        final WatchedHumeEntity target;
        final int tickOffset;
        long emittedFieldId;
        boolean initialized;
        int lastValue;

        EntityWatch(Entity entity, WatchedHumeEntity target) {
            this.entity = entity;
            this.target = target;
            // The low 8 bits of m_19879_(), from 0 to 255. emittedFieldId stays 0 until
            // watchEntity records an emitted field.
            this.tickOffset = entity.m_19879_() & 0xFF;
        }
    }

    /** Internal: direct access to the per-dimension field map. */
    @SuppressWarnings("unused")
    Map<ResourceKey<Level>, List<HumeField>> _fieldsByDim() {
        // Returns the live map, not a copy. Changes made through it are not reflected in
        // fieldsById.
        return fieldsByDim;
    }
}
