package net.tordevel.scp_core.sight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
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
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.tordevel.scp_core.util.VisionUtil;

/**
 * Central sight-event broker.
 *
 * All watch / unwatch calls and all forge event handlers are expected to run
 * on the server tick thread.
 *
 * Memory:
 *   - Watches are stored in ConcurrentHashMaps.
 *   - Entity and block watches are dropped when the target becomes dead /
 *     removed from the level. The per-tick cleanup pass in onServerTick does
 *     a single sweep of all registries.
 *   - All per-watch state lives on the EntityWatch / BlockWatch records.
 *
 * Performance notes:
 *   - watched-entity scan is throttled by SightCallbacks.tickInterval
 *   - block scan is throttled by BlockSightCallbacks.tickInterval
 *   - server-side LOS uses the cheap coarse ray unless cb.precise is true.
 */
public final class SightTracker {

    private static final SightTracker INSTANCE = new SightTracker();
    public static SightTracker get() { return INSTANCE; }

    // ----- Watch registries ------------------------------------------------

    /** A single (target, callbacks) pair. There is exactly one of these per watched entity. */
    private final Map<Entity, EntityWatch> entityWatches = new ConcurrentHashMap<>();

    private final Map<BlockKey, BlockWatch> blockWatches = new ConcurrentHashMap<>();

    /** Non-player entity viewers and their FOV in degrees. */
    private final Map<LivingEntity, Double> entityViewers = new ConcurrentHashMap<>();

    /** Block positions registered as viewers. */
    private final Map<BlockKey, BlockViewerConfig> blockViewers = new ConcurrentHashMap<>();

    // ----- Client-reported sight cache -------------------------------------

    /** Latest client-side results, keyed by player UUID then target ID. */
    private final Map<UUID, PlayerReports> clientReports = new ConcurrentHashMap<>();

    /** Global monotonic tick counter incremented in onServerTick. */
    private int globalTick;

    /**
     * Loose client/server cone check: if the client reported a result for this
     * target, it is accepted as long as the target is in range and sits inside
     * this looser floor cone.
     */
    private static final double CLIENT_FLOOR_CONE_DEGREES = 110.0;

    /**
     * Client reports expire after this many ticks so a stale positive result
     * does not stay in effect forever.
     */
    private static final int CLIENT_REPORT_STALE_TICKS = 60;

    // ----- Lifecycle --------------------------------------------------------

    private SightTracker() {}

    // ----- Entity triggers --------------------------------------------------

    public static void watchEntity(Entity target, SightCallbacks cb) {
        if (target == null || cb == null || target.m_9236_().f_46443_) return;
        INSTANCE.entityWatches.put(target, new EntityWatch(target, cb));
    }

    public static void unwatchEntity(Entity target) {
        if (target == null) return;
        EntityWatch removed = INSTANCE.entityWatches.remove(target);
        if (removed != null) INSTANCE.broadcastRemoveEntity(target, removed);
    }

    public static boolean isWatched(Entity target) {
        return target != null && INSTANCE.entityWatches.containsKey(target);
    }

    // ----- Block triggers ---------------------------------------------------

    public static void watchBlock(Level level, BlockPos pos, BlockSightCallbacks cb) {
        if (level == null || pos == null || cb == null || level.f_46443_) return;
        BlockKey key = new BlockKey(level.m_46472_(), pos.m_7949_());
        INSTANCE.blockWatches.put(key, new BlockWatch(key, cb));
    }

    public static void unwatchBlock(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        BlockKey key = new BlockKey(level.m_46472_(), pos.m_7949_());
        BlockWatch removed = INSTANCE.blockWatches.remove(key);
        if (removed != null) INSTANCE.broadcastRemoveBlock(level, key, removed);
    }

    // ----- Client data ingest -----------------------------------------------

    /**
     * Stores the client's latest per-target result from a
     * {@link net.tordevel.scp_core.network.SightReportPacket}. Later server ticks
     * consume it.
     */
    public static void ingestClientReport(ServerPlayer player, net.tordevel.scp_core.network.SightReportPacket pkt) {
        if (player == null || pkt == null) return;
        UUID id = player.m_20148_();
        boolean subscribed = pkt.kind == net.tordevel.scp_core.network.SightReportPacket.KIND_ENTITY
                ? INSTANCE.isSubscribedToEntity(id, pkt.entityId)
                : INSTANCE.isSubscribedToBlock(id, pkt.blockPos);
        if (!subscribed) return;
        PlayerReports pr = INSTANCE.clientReports.computeIfAbsent(
                id, k -> new PlayerReports());
        if (pkt.kind == net.tordevel.scp_core.network.SightReportPacket.KIND_ENTITY) {
            pr.entity.put(pkt.entityId, new ClientReport(pkt.seen, pkt.lookedAt, INSTANCE.globalTick));
        } else {
            pr.block.put(pkt.blockPos, new ClientReport(pkt.seen, pkt.lookedAt, INSTANCE.globalTick));
        }
    }

    // ----- Viewer registration ----------------------------------------------

    /** Register a non-player entity as a viewer with the given FOV. */
    public static void registerViewer(LivingEntity viewer, double fovDegrees) {
        if (viewer == null) return;
        INSTANCE.entityViewers.put(viewer, fovDegrees);
    }

    public static void unregisterViewer(LivingEntity viewer) {
        if (viewer == null) return;
        INSTANCE.entityViewers.remove(viewer);
    }

    /** Register a block position as a viewer looking along lookDirection. */
    public static void registerBlockViewer(Level level, BlockPos pos, Vec3 lookDirection,
                                           double fovDegrees) {
        if (level == null || pos == null) return;
        BlockKey key = new BlockKey(level.m_46472_(), pos.m_7949_());
        INSTANCE.blockViewers.put(key, new BlockViewerConfig(level, lookDirection.m_82541_(), fovDegrees));
    }

    public static void unregisterBlockViewer(Level level, BlockPos pos) {
        if (level == null || pos == null) return;
        INSTANCE.blockViewers.remove(new BlockKey(level.m_46472_(), pos.m_7949_()));
    }

    // ----- Forge event wiring -----------------------------------------------

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();
        if (entity instanceof Watched w) {
            watchEntity(entity, w.sightCallbacks());
        }
        if (entity instanceof LivingEntity le) {
            if (entity instanceof Watcher wer) {
                registerViewer(le, wer.watchFovDegrees());
            }
        }
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        unwatchEntity(entity);
        if (entity instanceof LivingEntity le) {
            unregisterViewer(le);
        }
    }

    /**
     * Chunk reload path: re-register any watched blocks that were in the
     * chunk that just loaded. Only sections that may hold a WatchedBlock are
     * scanned, and only on a chunk-load event, not per tick.
     */
    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunkAccess = event.getChunk();
        if (!(chunkAccess instanceof LevelChunk chunk)) return; // only fully loaded level chunks

        LevelChunkSection[] sections = chunk.m_7103_();
        int chunkMinX = chunk.m_7697_().m_45604_();
        int chunkMinZ = chunk.m_7697_().m_45605_();
        int worldMinY = chunk.m_141937_();

        for (int sIdx = 0; sIdx < sections.length; sIdx++) {
            LevelChunkSection section = sections[sIdx];
            if (section == null || section.m_188008_()) continue;
            // Skip the whole section unless its palette may contain a
            // WatchedBlock-implementing block.
            if (!section.m_63002_(b -> b.m_60734_() instanceof WatchedBlock)) continue;

            int sectionMinY = worldMinY + sIdx * 16;
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        BlockState state = section.m_62982_(x, y, z);
                        Block block = state.m_60734_();
                        if (block instanceof WatchedBlock wb) {
                            BlockPos pos = new BlockPos(
                                    chunkMinX + x, sectionMinY + y, chunkMinZ + z
                            );
                            watchBlock(level, pos, wb.blockSightCallbacks());
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        // Clean up any block watches that were in this chunk (their blocks
        // are now unloaded; they will re-register on next chunk load).
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ChunkAccess chunkAccess = event.getChunk();
        ResourceKey<Level> dim = level.m_46472_();
        int minX = chunkAccess.m_7697_().m_45604_();
        int maxX = chunkAccess.m_7697_().m_45608_();
        int minZ = chunkAccess.m_7697_().m_45605_();
        int maxZ = chunkAccess.m_7697_().m_45609_();
        blockWatches.entrySet().removeIf(e -> {
            BlockKey k = e.getKey();
            boolean inChunk = k.dim.equals(dim)
                    && k.pos.m_123341_() >= minX && k.pos.m_123341_() <= maxX
                    && k.pos.m_123343_() >= minZ && k.pos.m_123343_() <= maxZ;
            if (inChunk) broadcastRemoveBlock(level, k, e.getValue());
            return inChunk;
        });
    }

    // ----- Server tick loop -------------------------------------------------

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        globalTick++;

        // Cleanup dead watches / viewers (single pass per registry).
        entityWatches.entrySet().removeIf(e -> {
            Entity ent = e.getKey();
            boolean dead = ent == null || ent.m_213877_() || !ent.m_6084_();
            if (dead && ent != null) broadcastRemoveEntity(ent, e.getValue());
            return dead;
        });
        entityViewers.entrySet().removeIf(e -> {
            LivingEntity v = e.getKey();
            return v == null || v.m_213877_() || !v.m_6084_();
        });
        blockWatches.entrySet().removeIf(e -> {
            BlockKey k = e.getKey();
            ServerLevel lvl = server.m_129880_(k.dim);
            boolean gone = lvl == null || lvl.m_8055_(k.pos).m_60795_();
            if (gone && lvl != null) broadcastRemoveBlock(lvl, k, e.getValue());
            return gone;
        });
        blockViewers.entrySet().removeIf(e -> {
            BlockKey k = e.getKey();
            ServerLevel lvl = server.m_129880_(k.dim);
            // A viewer in an unloaded chunk stays registered, its block unread (reading would load it).
            return lvl == null || (lvl.m_46749_(k.pos) && lvl.m_8055_(k.pos).m_60795_());
        });

        // Scan entity watches.
        for (EntityWatch w : entityWatches.values()) {
            if (((globalTick + w.tickOffset) % w.cb.tickInterval) != 0) continue;
            tickEntityWatch(server, w);
        }

        // Scan block watches.
        for (BlockWatch w : blockWatches.values()) {
            if (((globalTick + w.tickOffset) % w.cb.tickInterval) != 0) continue;
            tickBlockWatch(server, w);
        }
    }

    // ----- Entity watch tick ------------------------------------------------

    private void tickEntityWatch(MinecraftServer server, EntityWatch w) {
        Entity target = w.target;
        // Only targets in a server level are processed.
        if (!(target.m_9236_() instanceof ServerLevel level)) return;

        SightCallbacks cb = w.cb;
        double rangeSq = cb.range * cb.range;
        Vec3 targetPos = target.m_20182_();

        // Push targeted packet pairs to players in range so their client sight
        // plugin starts/stops simulating exactly the active set.
        syncEntitySubscribers(w, level, rangeSq, targetPos);

        // Players are the canonical viewers for gameplay triggers. A fresh
        // client report is preferred; without one the server falls back to
        // its own cone and LOS checks.
        for (ServerPlayer player : level.m_6907_()) {
            boolean inRange = player.m_20182_().m_82557_(targetPos) <= rangeSq;
            processEntityWatch(SightSource.of(player), player.m_20148_(), w.playerStates, target, cb, inRange);
        }
        // A player with a state here who is now in another level sees nothing of the target.
        for (UUID id : new ArrayList<>(w.playerStates.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null && player.m_9236_() != level)
                processEntityWatch(SightSource.of(player), id, w.playerStates, target, cb, false);
        }

        // Non-player viewers (registered non-player entities)
        if (cb.allowNonPlayerViewers) {
            Set<Object> visited = new HashSet<>();
            AABB box = AABB.m_165882_(targetPos,
                    cb.range * 2, cb.range * 2, cb.range * 2);
            for (LivingEntity ve : level.m_6443_(LivingEntity.class, box,
                    le -> !(le instanceof Player) && le != target)) {
                if (!ve.m_6084_() || ve.m_213877_()) continue;
                visited.add(ve.m_20148_()); // a paused watcher is still here: its state is kept
                if (ve instanceof Watcher wer && !wer.canWatch()) continue;
                double fov = entityViewers.getOrDefault(ve, 60.0);
                boolean inRange = ve.m_20182_().m_82557_(targetPos) <= rangeSq;
                processEntityWatch(SightSource.of(ve, fov), ve.m_20148_(), w.entityStates, target, cb, inRange);
            }

            // Block viewers (Watcher blocks facing this entity)
            for (Map.Entry<BlockKey, BlockViewerConfig> e : blockViewers.entrySet()) {
                BlockKey bk = e.getKey();
                if (!bk.dim.equals(level.m_46472_())) continue;
                BlockViewerConfig bv = e.getValue();
                boolean inRange = Vec3.m_82512_(bk.pos).m_82557_(targetPos) <= rangeSq;
                visited.add(bk);
                processEntityWatch(SightSource.ofBlock(level, bk.pos, bv.lookDir, bv.fov),
                        bk, w.blockStates, target, cb, inRange);
            }
            Consumer<SightSource> lookAway = src -> { if (cb.onLookAway != null) cb.onLookAway.invoke(src, target); };
            dropUnvisited(w.entityStates, visited, lookAway);
            dropUnvisited(w.blockStates, visited, lookAway);
        }
    }

    private <K> void processEntityWatch(SightSource src, K viewerKey,
            Map<K, State> states, Entity target,
            SightCallbacks cb, boolean inRange) {

        boolean isPlayer = src.asPlayer() != null;
        // Non-player viewers are only considered when the callbacks allow them.
        if (!isPlayer && !cb.allowNonPlayerViewers) {
            states.remove(viewerKey);
            return;
        }

        State prev = states.get(viewerKey);
        boolean wasSeen = prev != null && prev.seen;
        boolean wasLookedAt = prev != null && prev.lookedAt;

        boolean seen = false;
        boolean lookedAt = false;

        // Blinking players see nothing. We still process their state so the
        // onUnseen / onLookAway cleanup fires through the wasSeen comparison
        // below when this tick's verdict drops back to false.
        boolean blinking = isPlayer
                && net.tordevel.scp_core.blink.BlinkManager.isBlinking(src.asPlayer().m_20148_());

        // For players, a fresh client report takes precedence over the
        // server's own checks.
        ClientReport report = (isPlayer && !blinking)
                ? freshClientReportForEntity(src.asPlayer().m_20148_(), target.m_19879_())
                : null;

        if (!blinking) {
            if (report != null) {
                // Trust the client verdict as long as the target is in range
                // and inside the loose floor cone.
                boolean floor = inRange && src.isValid()
                        && VisionUtil.isInViewCone(src, target, CLIENT_FLOOR_CONE_DEGREES);
                seen = floor && report.seen;
                lookedAt = floor && report.lookedAt;
            } else if (inRange && src.isValid()
                    && VisionUtil.isInViewCone(src, target, cb.fovConeDegrees)) {
                // Fallback for non-player viewers and for players without a
                // fresh client report: server-side cone and LOS.
                boolean los = cb.precise
                        ? VisionUtil.hasPreciseLineOfSight(src, target)
                        : VisionUtil.hasLineOfSight(src, target);
                if (los) {
                    seen = true;
                    lookedAt = VisionUtil.isInViewCone(src, target, cb.lookConeDegrees);
                }
            }
        }

        // Non-player sources never count as having seen the target; only
        // their look state is kept.
        if (!isPlayer) {
            seen = false;
        }

        // Seen callbacks fire only for player viewers; look callbacks fire for any viewer.
        if (isPlayer && seen && !wasSeen && cb.onSeen != null) cb.onSeen.invoke(src, target);
        if (isPlayer && !seen && wasSeen && cb.onUnseen != null) cb.onUnseen.invoke(src, target);
        if (lookedAt && !wasLookedAt && cb.onLookedAt != null) cb.onLookedAt.invoke(src, target);
        if (!lookedAt && wasLookedAt && cb.onLookAway != null) cb.onLookAway.invoke(src, target);
        if (isPlayer && seen && cb.whileSeen != null) cb.whileSeen.invoke(src, target);
        if (lookedAt && cb.whileLookedAt != null) cb.whileLookedAt.invoke(src, target);

        // Update state
        if (!seen && !lookedAt) {
            if (prev != null) states.remove(viewerKey);
        } else {
            if (prev == null) { prev = new State(); states.put(viewerKey, prev); }
            prev.src = src;
            prev.seen = seen;
            prev.lookedAt = lookedAt;
        }
    }

    // ----- Block watch tick -------------------------------------------------

    private void tickBlockWatch(MinecraftServer server, BlockWatch w) {
        ServerLevel level = server.m_129880_(w.key.dim);
        if (level == null) return;

        BlockSightCallbacks cb = w.cb;
        double rangeSq = cb.range * cb.range;
        Vec3 targetCenter = Vec3.m_82512_(w.key.pos);

        // Push targeted packet pairs to players in range.
        syncBlockSubscribers(w, level, rangeSq, targetCenter);

        for (ServerPlayer player : level.m_6907_()) {
            boolean inRange = player.m_20182_().m_82557_(targetCenter) <= rangeSq;
            processBlockWatch(SightSource.of(player), player.m_20148_(), w.playerStates, level,
                    w.key.pos, cb, inRange);
        }
        for (UUID id : new ArrayList<>(w.playerStates.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null && player.m_9236_() != level)
                processBlockWatch(SightSource.of(player), id, w.playerStates, level, w.key.pos, cb, false);
        }

        if (cb.allowNonPlayerViewers) {
            Set<Object> visited = new HashSet<>();
            AABB box = AABB.m_165882_(targetCenter,
                    cb.range * 2, cb.range * 2, cb.range * 2);
            for (LivingEntity ve : level.m_6443_(LivingEntity.class, box,
                    le -> !(le instanceof Player))) {
                if (!ve.m_6084_() || ve.m_213877_()) continue;
                visited.add(ve.m_20148_()); // a paused watcher is still here: its state is kept
                if (ve instanceof Watcher wer && !wer.canWatch()) continue;
                double fov = entityViewers.getOrDefault(ve, 60.0);
                boolean inRange = ve.m_20182_().m_82557_(targetCenter) <= rangeSq;
                processBlockWatch(SightSource.of(ve, fov), ve.m_20148_(), w.entityStates, level,
                        w.key.pos, cb, inRange);
            }

            for (Map.Entry<BlockKey, BlockViewerConfig> e : blockViewers.entrySet()) {
                BlockKey bk = e.getKey();
                if (bk.equals(w.key)) continue;
                if (!bk.dim.equals(level.m_46472_())) continue;
                BlockViewerConfig bv = e.getValue();
                boolean inRange = Vec3.m_82512_(bk.pos).m_82557_(targetCenter) <= rangeSq;
                visited.add(bk);
                processBlockWatch(SightSource.ofBlock(level, bk.pos, bv.lookDir, bv.fov),
                        bk, w.blockStates, level, w.key.pos, cb, inRange);
            }
            Consumer<SightSource> lookAway = src -> { if (cb.onLookAway != null) cb.onLookAway.invoke(src, level, w.key.pos); };
            dropUnvisited(w.entityStates, visited, lookAway);
            dropUnvisited(w.blockStates, visited, lookAway);
        }
    }

    private <K> void processBlockWatch(SightSource src, K viewerKey,
            Map<K, State> states, ServerLevel level, BlockPos targetPos,
            BlockSightCallbacks cb, boolean inRange) {

        boolean isPlayer = src.asPlayer() != null;
        if (!isPlayer && !cb.allowNonPlayerViewers) {
            states.remove(viewerKey);
            return;
        }

        State prev = states.get(viewerKey);
        boolean wasSeen = prev != null && prev.seen;
        boolean wasLookedAt = prev != null && prev.lookedAt;

        boolean seen = false;
        boolean lookedAt = false;

        // See processEntityWatch for the rationale.
        boolean blinking = isPlayer
                && net.tordevel.scp_core.blink.BlinkManager.isBlinking(src.asPlayer().m_20148_());

        ClientReport report = (isPlayer && !blinking)
                ? freshClientReportForBlock(src.asPlayer().m_20148_(), targetPos.m_121878_())
                : null;

        if (!blinking) {
            if (report != null) {
                // Trust the client verdict within the loose floor cone.
                boolean floor = inRange && src.isValid()
                        && VisionUtil.isInViewCone(src, targetPos, CLIENT_FLOOR_CONE_DEGREES);
                seen = floor && report.seen;
                lookedAt = floor && report.lookedAt;
            } else if (inRange && src.isValid()
                    && VisionUtil.isInViewCone(src, targetPos, cb.fovConeDegrees)) {
                boolean los = cb.precise
                        ? VisionUtil.hasPreciseLineOfSight(src, level, targetPos)
                        : VisionUtil.hasLineOfSight(src, targetPos);
                if (los) {
                    seen = true;
                    lookedAt = VisionUtil.lookRayIntersectsBlock(
                            src, targetPos, cb.lookSize, cb.range);
                }
            }
        }

        // Non-player viewers never count as having seen the block.
        if (!isPlayer) seen = false;

        if (isPlayer && seen && !wasSeen && cb.onSeen != null)     cb.onSeen.invoke(src, level, targetPos);
        if (isPlayer && !seen && wasSeen && cb.onUnseen != null)   cb.onUnseen.invoke(src, level, targetPos);
        if (lookedAt && !wasLookedAt && cb.onLookedAt != null)     cb.onLookedAt.invoke(src, level, targetPos);
        if (!lookedAt && wasLookedAt && cb.onLookAway != null)     cb.onLookAway.invoke(src, level, targetPos);
        if (isPlayer && seen && cb.whileSeen != null) cb.whileSeen.invoke(src, level, targetPos);
        if (lookedAt && cb.whileLookedAt != null) cb.whileLookedAt.invoke(src, level, targetPos);

        updateState(states, viewerKey, prev, src, seen, lookedAt);
    }

    /**
     * Drops the states of non-player and block viewers this scan did not visit (gone, or out of
     * the scan), closing an open look as the logout path does.
     */
    private static <K> void dropUnvisited(Map<K, State> states, Set<Object> visited,
            Consumer<SightSource> onLookAway) {
        states.entrySet().removeIf(e -> {
            if (visited.contains(e.getKey())) return false;
            if (e.getValue().lookedAt) onLookAway.accept(e.getValue().src);
            return true;
        });
    }

    private <K> void updateState(Map<K, State> states, K key, State prev, SightSource src,
            boolean seen, boolean lookedAt) {
        if (!seen && !lookedAt) {
            if (prev != null) states.remove(key);
        } else {
            if (prev == null) { prev = new State(); states.put(key, prev); }
            prev.src = src;
            prev.seen = seen;
            prev.lookedAt = lookedAt;
        }
    }

    // ----- Logout cleanup ---------------------------------------------------

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        SightSource src = SightSource.of(player);
        MinecraftServer server = player.m_20194_();

        for (EntityWatch w : entityWatches.values()) {
            w.subscribers.remove(id);
            State prev = w.playerStates.remove(id);
            if (prev == null) continue;
            // Close out any open state.
            if (prev.lookedAt && w.cb.onLookAway != null) w.cb.onLookAway.invoke(src, w.target);
            if (prev.seen && w.cb.onUnseen != null)       w.cb.onUnseen.invoke(src, w.target);
        }
        for (BlockWatch w : blockWatches.values()) {
            w.subscribers.remove(id);
            State prev = w.playerStates.remove(id);
            if (prev == null) continue;
            ServerLevel level = server == null ? null : server.m_129880_(w.key.dim);
            if (level == null) continue;
            if (prev.lookedAt && w.cb.onLookAway != null) w.cb.onLookAway.invoke(src, level, w.key.pos);
            if (prev.seen && w.cb.onUnseen != null)       w.cb.onUnseen.invoke(src, level, w.key.pos);
        }
        clientReports.remove(id);
        // Drop any pending blink state for the leaver.
        net.tordevel.scp_core.blink.BlinkManager.clear(id);
    }

    // ----- Cleanup on server stop -------------------------------------------

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        entityWatches.clear();
        blockWatches.clear();
        entityViewers.clear();
        blockViewers.clear();
        clientReports.clear();
    }

    // ----- Client report lookup --------------------------------------------

    private boolean isSubscribedToEntity(UUID playerId, int entityId) {
        for (EntityWatch w : entityWatches.values()) {
            if (w.target.m_19879_() == entityId && w.subscribers.contains(playerId)) return true;
        }
        return false;
    }

    private boolean isSubscribedToBlock(UUID playerId, long blockPosLong) {
        for (BlockWatch w : blockWatches.values()) {
            if (w.key.pos.m_121878_() == blockPosLong && w.subscribers.contains(playerId)) return true;
        }
        return false;
    }

    private ClientReport freshClientReportForEntity(UUID playerId, int entityId) {
        PlayerReports pr = clientReports.get(playerId);
        if (pr == null) return null;
        ClientReport r = pr.entity.get(entityId);
        if (r == null) return null;
        return (globalTick - r.tickReceived) <= CLIENT_REPORT_STALE_TICKS ? r : null;
    }

    private ClientReport freshClientReportForBlock(UUID playerId, long blockPosLong) {
        PlayerReports pr = clientReports.get(playerId);
        if (pr == null) return null;
        ClientReport r = pr.block.get(blockPosLong);
        if (r == null) return null;
        return (globalTick - r.tickReceived) <= CLIENT_REPORT_STALE_TICKS ? r : null;
    }

    // ----- Targeted-subscription sync --------------------------------------

    /**
     * Push ADD packets to players who just came into range of the watched
     * entity, and REMOVE packets to players who just left range. The
     * resulting subscriber set decides which targets the client should
     * simulate. Steady-state cost in this method is one filter pass over
     * each player's position - no network traffic when the set's membership
     * has not changed.
     */
    private void syncEntitySubscribers(EntityWatch w, ServerLevel level,
                                       double rangeSq, Vec3 targetPos) {
        Set<UUID> inRange = new HashSet<>();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82557_(targetPos) <= rangeSq) {
                inRange.add(p.m_20148_());
            }
        }
        // ADD for newly-in-range players
        for (ServerPlayer p : level.m_6907_()) {
            UUID pid = p.m_20148_();
            if (inRange.contains(pid) && w.subscribers.add(pid)) {
                net.tordevel.scp_core.network.ModNetwork.sendTo(p,
                        net.tordevel.scp_core.network.SightWatchPacket.addEntity(
                                w.target.m_19879_(),
                                (float) w.cb.fovConeDegrees,
                                (float) w.cb.lookConeDegrees,
                                (float) w.cb.range));
            }
        }
        // REMOVE for players who left range
        Iterator<UUID> it = w.subscribers.iterator();
        while (it.hasNext()) {
            UUID pid = it.next();
            if (inRange.contains(pid)) continue;
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(pid);
            if (p != null) {
                net.tordevel.scp_core.network.ModNetwork.sendTo(p,
                        net.tordevel.scp_core.network.SightWatchPacket.removeEntity(w.target.m_19879_()));
            }
            it.remove();
            PlayerReports pr = clientReports.get(pid);
            if (pr != null) pr.entity.remove(w.target.m_19879_());
        }
    }

    private void syncBlockSubscribers(BlockWatch w, ServerLevel level,
                                      double rangeSq, Vec3 targetCenter) {
        Set<UUID> inRange = new HashSet<>();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82557_(targetCenter) <= rangeSq) {
                inRange.add(p.m_20148_());
            }
        }
        for (ServerPlayer p : level.m_6907_()) {
            UUID pid = p.m_20148_();
            if (inRange.contains(pid) && w.subscribers.add(pid)) {
                net.tordevel.scp_core.network.ModNetwork.sendTo(p,
                        net.tordevel.scp_core.network.SightWatchPacket.addBlock(
                                w.key.pos,
                                (float) w.cb.fovConeDegrees,
                                (float) w.cb.lookConeDegrees,
                                (float) w.cb.lookSize,
                                (float) w.cb.range));
            }
        }
        Iterator<UUID> it = w.subscribers.iterator();
        while (it.hasNext()) {
            UUID pid = it.next();
            if (inRange.contains(pid)) continue;
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(pid);
            if (p != null) {
                net.tordevel.scp_core.network.ModNetwork.sendTo(p,
                        net.tordevel.scp_core.network.SightWatchPacket.removeBlock(w.key.pos));
            }
            it.remove();
            PlayerReports pr = clientReports.get(pid);
            if (pr != null) pr.block.remove(w.key.pos.m_121878_());
        }
    }

    /** Notify all current subscribers that the entity has been removed. */
    private void broadcastRemoveEntity(Entity target, EntityWatch w) {
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            w.subscribers.clear();
            return;
        }
        for (UUID pid : w.subscribers) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(pid);
            if (p != null) {
                net.tordevel.scp_core.network.ModNetwork.sendTo(p,
                        net.tordevel.scp_core.network.SightWatchPacket.removeEntity(target.m_19879_()));
            }
            PlayerReports pr = clientReports.get(pid);
            if (pr != null) pr.entity.remove(target.m_19879_());
        }
        w.subscribers.clear();
    }

    private void broadcastRemoveBlock(Level level, BlockKey key, BlockWatch w) {
        if (!(level instanceof ServerLevel sl)) { w.subscribers.clear(); return; }
        for (UUID pid : w.subscribers) {
            ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(pid);
            if (p != null) {
                net.tordevel.scp_core.network.ModNetwork.sendTo(p,
                        net.tordevel.scp_core.network.SightWatchPacket.removeBlock(key.pos));
            }
            PlayerReports pr = clientReports.get(pid);
            if (pr != null) pr.block.remove(key.pos.m_121878_());
        }
        w.subscribers.clear();
    }

    // ----- Internal records -------------------------------------------------

    private static final class EntityWatch {
        final Entity target;
        final SightCallbacks cb;
        final int tickOffset; // 0..255 for staggered execution while counting globalTick
        final Map<UUID, State> playerStates = new HashMap<>();
        final Map<UUID, State> entityStates = new HashMap<>();
        final Map<BlockKey, State> blockStates = new HashMap<>();

        /** Players who currently hold an active client-side sight task for this entity. */
        final Set<UUID> subscribers = new HashSet<>();

        EntityWatch(Entity target, SightCallbacks cb) {
            this.target = target;
            this.cb = cb;
            // Spread out tick execution so the per-watch cadence doesn't
            // align with globalTick 0 - removes cross-watch burstiness.
            this.tickOffset = target.m_19879_() & 0xFF;
        }
    }

    private static final class BlockWatch {
        final BlockKey key;
        final BlockSightCallbacks cb;
        final int tickOffset;
        final Map<UUID, State> playerStates = new HashMap<>();
        final Map<UUID, State> entityStates = new HashMap<>();
        final Map<BlockKey, State> blockStates = new HashMap<>();

        /** Players who currently hold an active client-side sight task for this block. */
        final Set<UUID> subscribers = new HashSet<>();

        BlockWatch(BlockKey key, BlockSightCallbacks cb) {
            this.key = key;
            this.cb = cb;
            this.tickOffset = (int) (key.pos.m_121878_() & 0xFF);
        }
    }

    /** Lightweight state wrapper for callbacks. */
    private static final class State {
        boolean seen;
        boolean lookedAt;
        /** The viewer, so a state dropped after the viewer is gone can still be closed. */
        SightSource src;
    }

    private static final class PlayerReports {
        final Map<Integer, ClientReport> entity = new HashMap<>();
        final Map<Long, ClientReport> block = new HashMap<>();
    }

    private static final class ClientReport {
        final boolean seen;
        final boolean lookedAt;
        final int tickReceived;

        ClientReport(boolean seen, boolean lookedAt, int tickReceived) {
            this.seen = seen;
            this.lookedAt = lookedAt;
            this.tickReceived = tickReceived;
        }
    }

    private record BlockKey(ResourceKey<Level> dim, BlockPos pos) {
        @Override public boolean equals(Object o) {
            return o instanceof BlockKey b && b.dim.equals(dim) && b.pos.equals(pos);
        }
        @Override public int hashCode() { return Objects.hash(dim, pos); }
    }

    /** Level, normalized look direction and FOV of a registered block viewer. */
    private record BlockViewerConfig(Level level, Vec3 lookDir, double fov) {}
}
