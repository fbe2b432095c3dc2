package net.tordevel.scp_core.dispersal;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.tordevel.scp_core.Scp_core;

/**
 * Server-side dispatcher for {@link DispersalEvent}s.
 *
 * <p>Two surfaces, both in one place:</p>
 * <ul>
 *   <li>{@link DispersalListener}s for gameplay reactions via callbacks.</li>
 *   <li><b>Occluders</b> — a global block set that determines which blocks
 *       count as walls for line-of-sight raycasts. Also supports a
 *       "treat every non-air block as a wall" mode.</li>
 * </ul>
 *
 * <p>Subscriptions live here; the Forge entity/chunk lifecycle handlers
 * below call the per-subscription add/remove methods. Other mods can call
 * {@link #subscribeBlock}/{@link #subscribeEntity} directly if they're
 * willing to manage the lifecycle themselves.</p>
 */
public final class DispersalManager {

    /**
     * The constructor is private, so this is the only instance; the static API and the event hooks
     * share these maps.
     */
    private static final DispersalManager INSTANCE = new DispersalManager();

    public static DispersalManager get() { return INSTANCE; }

    private DispersalManager() {}

    // ============================================================
    // Occlusion rules
    // ============================================================

    private final Set<Block> occluders             = ConcurrentHashMap.newKeySet();

    /** Add a specific block to the occluder set. */
    public static void addOccluder(Block block) {
        // Null blocks are ignored rather than thrown, since ConcurrentHashMap key sets reject
        // null.
        if (block != null) INSTANCE.occluders.add(block);
    }

    /** Remove a block from the occluder set. */
    public static void removeOccluder(Block block) {
        if (block != null) INSTANCE.occluders.remove(block);
    }

    /** True if {@code block} is in the occluder set. */
    public static boolean isOccluder(Block block) {
        return block != null && INSTANCE.occluders.contains(block);
    }

    /** Clear the explicit-block occluder set. */
    public static void clearOccluders() {
        INSTANCE.occluders.clear();
    }

    // ============================================================
    // Subscriptions
    // ============================================================

    /** Anchored to a block position in a specific level. Identified
     *  by ({@code dimension, blockPos}). */
    private record BlockKey(ResourceKey<Level> dim, BlockPos pos) {
        @Override
        public boolean equals(Object o) {
            return o instanceof BlockKey b && b.dim.equals(dim) && b.pos.equals(pos);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dim, pos);
        }
    }

    /**
     * At most one listener per (dim, pos); a later subscription at the same anchor replaces the
     * earlier one.
     */
    private final Map<BlockKey, DispersalListener> blockSubs    = new ConcurrentHashMap<>();

    /** Entity-anchored subscriptions. {@link Entity} identity-equality is
     *  fine — if the entity is removed and re-added, the new instance
     *  gets its own subscription. */
    private final Map<Entity, DispersalListener> entitySubs = new ConcurrentHashMap<>();

    /**
     * Register {@code listener} as anchored to the block position
     * {@code pos} in {@code level}. The listener's {@link DispersalEvent#listenerPos()}
     * will equal {@code pos}.
     */
    public static void subscribeBlock(Level level, BlockPos pos, DispersalListener listener) {
        if (level == null || pos == null || listener == null) return;
        // No subscription is stored when level.f_46443_ is set.
        if (level.f_46443_) return;
        INSTANCE.blockSubs.put(new BlockKey(level.m_46472_(), pos.m_7949_()), listener);
    }

    /**
     * Builds the key the same way subscribeBlock does, so matching level and pos remove that
     * entry; an absent key is a no-op.
     */
    public static void unsubscribeBlock(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        INSTANCE.blockSubs.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    /** Register a listener anchored to a specific entity. */
    public static void subscribeEntity(Entity entity, DispersalListener listener) {
        if (entity == null || listener == null) return;
        // No subscription is stored when the entity's level has f_46443_ set.
        if (entity.m_9236_().f_46443_) return;
        INSTANCE.entitySubs.put(entity, listener);
    }

    public static void unsubscribeEntity(Entity entity) {
        if (entity == null) return;
        INSTANCE.entitySubs.remove(entity);
    }

    // ============================================================
    // Dispersal dispatch
    // ============================================================

    /** Default dispersal call — no line-of-sight; dispersal reaches every
     *  listener within {@code radius} irrespective of walls. */
    public static void disperse(DispersalEffect effect,
                                ServerLevel level,
                                Vec3 center,
                                double radius,
                                boolean falloff,
                                @Nullable Object source) {
        disperse(effect, level, center, radius, falloff, source, Occlusion.NONE);
    }

    /**
     * Core dispersal call. Delivers to every block-subscription and
     * entity-subscription whose anchor position is within {@code radius} of
     * {@code center}, applying the chosen {@link Occlusion} mode.
     *
     * @param effect   what kind of dispersal this is
     * @param level    server level where it happens
     * @param center   epicentre in world coordinates
     * @param radius   max range in blocks
     * @param falloff  if true, listeners near the rim are reported with
     *                 low strength; if false, every listener in range
     *                 gets strength {@code 1.0}
     * @param source   originating entity/block, or {@code null}
     * @param occlusion which wall-test mode to use
     */
    public static void disperse(DispersalEffect effect,
                                ServerLevel level,
                                Vec3 center,
                                double radius,
                                boolean falloff,
                                @Nullable Object source,
                                Occlusion occlusion) {
        if (effect == null || level == null || center == null || radius <= 0) return;

        // Null occlusion behaves as NONE.
        if (occlusion == null) occlusion = Occlusion.NONE;

        double r2 = radius * radius;
        ResourceKey<Level> dim = level.m_46472_();
        // OCCLUDERS with an empty set can block nothing, so the march is skipped entirely, as with
        // NONE.
        boolean doRaycast = occlusion == Occlusion.EVERYTHING
                || (occlusion == Occlusion.OCCLUDERS && !INSTANCE.occluders.isEmpty());
        final Occlusion mode = occlusion;

        // ----- Block subscriptions -----
        for (Map.Entry<BlockKey, DispersalListener> e : INSTANCE.blockSubs.entrySet()) {
            BlockKey k = e.getKey();
            // All dimensions share this map, so anchors from other levels are filtered out here.
            if (!k.dim.equals(dim)) continue;
            Vec3 bc = Vec3.m_82512_(k.pos);
            double d2 = bc.m_82557_(center);
            // Squared distances avoid a square root for out-of-range anchors; an anchor exactly on
            // the rim (d2 == r2) is still delivered.
            if (d2 > r2) continue;

            DispersalListener l = e.getValue();
            // listensFor runs before the raycast so uninterested listeners never pay for marching.
            if (!l.listensFor(effect)) continue;
            // The listener's own block is passed so it does not occlude itself.
            if (doRaycast && !rayClear(level, center, bc, k.pos, mode)) continue;

            // Linear falloff: radius 8 and distance 2 give 1 - 2/8 = 0.75; at the rim it reaches
            // 0. Math.max keeps rounding from going below 0.
            double strength = falloff
                    ? Math.max(0, 1.0 - (Math.sqrt(d2) / radius))
                    : 1.0;
            safeFire(() -> l.onDispersed(new DispersalEvent(effect, level, center, radius, strength, k.pos, source)));
        }

        // ----- Entity subscriptions -----
        AABB box = AABB.m_165882_(center, radius * 2, radius * 2, radius * 2);
        for (Entity ent : level.m_6249_((Entity) null, box, en -> true)) {
            DispersalListener l = INSTANCE.entitySubs.get(ent);
            // An entity that implements DispersalListener is served even without a stored
            // subscription; a stored listener takes precedence.
            if (l == null && ent instanceof DispersalListener dl) l = dl;
            if (l == null || !l.listensFor(effect)) continue;

            // anchor at chest/centre height to give the raycast a target mid-body
            Vec3 target = ent.m_20182_().m_82520_(0, ent.m_20206_() * 0.5, 0);
            double d2 = target.m_82557_(center);
            if (d2 > r2) continue;
            // No listener block is passed, so the block holding the target point is tested like
            // any other.
            if (doRaycast && !rayClear(level, center, target, null, mode)) continue;

            double strength = falloff
                    ? Math.max(0, 1.0 - (Math.sqrt(d2) / radius))
                    : 1.0;
            BlockPos ePos = ent.m_20183_();
            // l is reassigned above and so is not effectively final; the lambda needs this final
            // copy.
            DispersalListener fl = l;
            safeFire(() -> fl.onDispersed(new DispersalEvent(effect, level, center, radius, strength, ePos, source)));
        }
    }

    // ============================================================
    // Line-of-sight marcher
    // ============================================================

    /**
     * Marches the segment {@code from → to} in small steps and returns
     * {@code false} if any step lands inside a block the occlusion rule
     * accepts. The start and end blocks are excluded from the test so
     * source/listener sit "inside" their blocks without false-occlusion.
     *
     * <p>Step length is 0.25 blocks, so cost is bounded by
     * {@code radius/0.25} steps per listener in range.</p>
     */
    private static boolean rayClear(Level level, Vec3 from, Vec3 to, @Nullable BlockPos listenerBlock, Occlusion mode) {
        Vec3 delta = to.m_82546_(from);
        double len = delta.m_82553_();
        // Source and target nearly coincide, so nothing lies between them.
        if (len < 1e-3) return true;

        BlockPos sourceBlock = BlockPos.m_274446_(from);
        final double stepLen = 0.25;
        // Example: len 5 gives ceil(5 / 0.25) = 20 steps. When len is not a multiple of 0.25, the
        // last step lands up to one step past to.
        int steps = (int) Math.ceil(len / stepLen);
        Vec3 step = delta.m_82490_(stepLen / len);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos lastChecked = null;
        Vec3 p = from;
        for (int i = 0; i < steps; i++) {
            p = p.m_82549_(step);
            cursor.m_122178_(Mth.m_14107_(p.f_82479_), Mth.m_14107_(p.f_82480_), Mth.m_14107_(p.f_82481_));
            if (cursor.equals(sourceBlock)) continue;          // ignore origin block
            if (listenerBlock != null && cursor.equals(listenerBlock)) continue;
            // Several 0.25 steps fall in one block; only the first step into each new block reads
            // its state.
            if (lastChecked != null && cursor.equals(lastChecked)) continue;
            lastChecked = cursor.m_7949_();

            BlockState s = level.m_8055_(cursor);
            // The first opaque block ends the march; there is no partial attenuation.
            if (isOpaqueTo(s, mode)) return false;
        }
        return true;
    }

    private static boolean isOpaqueTo(BlockState state, Occlusion mode) {
        return switch (mode) {
            // A switch expression must cover every constant, though disperse never marches with
            // NONE.
            case NONE       -> false;
            case EVERYTHING -> !state.m_60795_();      // any non-air block is a wall
            case OCCLUDERS  -> INSTANCE.occluders.contains(state.m_60734_());
        };
    }

    // ============================================================
    // Forge lifecycle hooks
    // ============================================================

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities joining a level with f_46443_ set are not subscribed.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof DispersalListener dl) {
            subscribeEntity(event.getEntity(), dl);
        }
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        // No level check is needed: removing an entity that was never stored is a no-op.
        unsubscribeEntity(event.getEntity());
    }

    /**
     * When a chunk loads, sweep its block states and register every block
     * whose {@link Block} implements {@link DispersalListener}. Idempotent —
     * re-loads just overwrite the existing subscription.
     */
    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunkAccess = event.getChunk();
        // Only LevelChunk supplies the sections read below; other ChunkAccess types are ignored.
        if (!(chunkAccess instanceof LevelChunk chunk)) return;

        LevelChunkSection[] sections = chunk.m_7103_();
        int chunkMinX = chunk.m_7697_().m_45604_();
        int chunkMinZ = chunk.m_7697_().m_45605_();
        int worldMinY = chunk.m_141937_();

        for (int sIdx = 0; sIdx < sections.length; sIdx++) {
            LevelChunkSection section = sections[sIdx];
            // Null sections and sections for which m_188008_ is true are skipped.
            if (section == null || section.m_188008_()) continue;
            // Cheap pre-filter: section may contain a listener block.
            if (!section.m_63002_(s -> s.m_60734_() instanceof DispersalListener)) continue;

            // Sections stack in 16-block layers from worldMinY: with worldMinY -64, sIdx 5 starts
            // at y 16.
            int sectionMinY = worldMinY + sIdx * 16;
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
                BlockState state = section.m_62982_(x, y, z);
                Block block = state.m_60734_();
                if (!(block instanceof DispersalListener dl)) continue;
                BlockPos pos = new BlockPos(chunkMinX + x, sectionMinY + y, chunkMinZ + z);
                // Reloading a chunk puts the same key again, replacing the previous listener.
                subscribeBlock(level, pos, dl);
            }
        }
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunkAccess = event.getChunk();
        ResourceKey<Level> dim = level.m_46472_();
        // Drop entries whose anchor falls in the chunk we're discarding.
        int minX = chunkAccess.m_7697_().m_45604_();
        int maxX = chunkAccess.m_7697_().m_45608_();
        int minZ = chunkAccess.m_7697_().m_45605_();
        int maxZ = chunkAccess.m_7697_().m_45609_();
        // Drops block subscriptions whose x and z lie within the chunk bounds (inclusive) at any
        // y. Entity subscriptions are left to onEntityLeave.
        blockSubs.keySet().removeIf(k ->
                k.dim.equals(dim)
                        && k.pos.m_123341_() >= minX && k.pos.m_123341_() <= maxX
                        && k.pos.m_123343_() >= minZ && k.pos.m_123343_() <= maxZ);
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Wipe the subscription state; anchors re-register on the next
        // chunk load / entity join.
        blockSubs.clear();
        // The occluder set is not cleared and carries over.
        entitySubs.clear();
    }

    // ============================================================

    private static void safeFire(Runnable r) {
        // Catches Throwable so one failing listener neither aborts the remaining deliveries nor
        // reaches the disperse caller; the failure is only logged.
        try {
            r.run();
        } catch (Throwable t) {
            Scp_core.LOGGER.warn("[Dispersal] listener threw", t);
        }
    }
}
