package net.tordevel.scp_core.focus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.tordevel.scp_core.network.LookLockPacket;
import net.tordevel.scp_core.network.ModNetwork;
import net.tordevel.scp_core.util.LookUtil;

/**
 * Server-side registry of active head-focus-lock effects.
 *
 * <p>Callers invoke {@link #setFocus} to point a {@link LivingEntity}
 * at either an {@link Entity} (tracked each tick) or a fixed
 * {@link BlockPos} (anchored).
 *
 * <p>Each server tick, every active entry is processed:
 * <ol>
 *   <li>Resolve current target position. For {@code Entity}-mode this
 *       is the entity's eye position; the entry is removed when the
 *       entity is removed or dies. For {@code Block}-mode it's the
 *       center of the captured pos; the entry is removed when the
 *       block is air or its level is unavailable.</li>
 *   <li>Non-player holders are turned toward the target with
 *       {@link LookUtil#faceVec}. Players receive a
 *       {@link LookLockPacket} when the lock is set or cleared.</li>
 * </ol>
 *
 * <p>API:
 * <ul>
 *   <li>{@link #setFocus(LivingEntity, Entity)} — entity-tracking lock.</li>
 *   <li>{@link #setFocus(LivingEntity, ServerLevel, BlockPos)} —
 *       block-anchored lock, drops once the block is gone.</li>
 *   <li>{@link #clearFocus(LivingEntity)} — drops the lock and tells
 *       the client.</li>
 *   <li>{@link #isFocused(LivingEntity)} — read-only check for
 *       callers that want to avoid stomping on an existing lock.</li>
 * </ul>
 *
 * <p>Singleton accessed via {@link #get()}.
 */
public final class FocusManager {

    private static final FocusManager INSTANCE = new FocusManager();
    public static FocusManager get() { return INSTANCE; }

    /** Active locks keyed by holder UUID. */
    private final Map<UUID, FocusEntry> active = new ConcurrentHashMap<>();

    private FocusManager() {}

    /** Lerp rate sent to players with the look-lock packet. */
    public static final float DEFAULT_PLAYER_LERP = 0.4f;

    // ════════════════════════════════════════════════════════════════
    //  Public API
    // ════════════════════════════════════════════════════════════════

    /**
     * Begin tracking {@code target} from the eyes of {@code who} using
     * {@link #DEFAULT_PLAYER_LERP}. Calling this on an already-focused
     * entity overrides the previous target.
     *
     * @param who     holder of the lock.
     * @param target  any entity.
     */
    public static void setFocus(LivingEntity who, Entity target) {
        if (who == null || target == null) return;
        // Keyed by UUID, so this replaces any earlier lock. No clear packet is sent for the old
        // target; the new lock packet supersedes it.
        INSTANCE.active.put(who.getUUID(), new FocusEntry(who, new EntityFocus(target)));
        if (who instanceof ServerPlayer sp) {
            ModNetwork.sendTo(sp, LookLockPacket.entity(target.getId(), DEFAULT_PLAYER_LERP));
        }
    }

    /**
     * Begin tracking a fixed {@code pos} in {@code level} from the eyes
     * of {@code who}. The lock auto-clears when the target block is
     * gone.
     */
    public static void setFocus(LivingEntity who, ServerLevel level, BlockPos pos) {
        if (who == null || level == null || pos == null) return;
        INSTANCE.active.put(who.getUUID(),
                new FocusEntry(who, new BlockFocus(level.dimension(), pos.immutable())));
        if (who instanceof ServerPlayer sp) {
            ModNetwork.sendTo(sp, LookLockPacket.block(pos.immutable(), DEFAULT_PLAYER_LERP));
        }
    }

    /** Stop tracking and tell the player's client to release the lock. */
    public static void clearFocus(LivingEntity who) {
        if (who == null) return;
        FocusEntry removed = INSTANCE.active.remove(who.getUUID());
        if (removed != null && who instanceof ServerPlayer sp) {
            ModNetwork.sendTo(sp, LookLockPacket.clear());
        }
    }

    /**
     * Clear only if the holder's existing focus targets the given
     * block, leaving unrelated locks untouched.
     */
    public static void clearFocusIfBlock(LivingEntity who,
                                          ResourceKey<Level> dim,
                                          BlockPos pos) {
        if (who == null) return;
        FocusEntry e = INSTANCE.active.get(who.getUUID());
        if (e != null && e.target instanceof BlockFocus bf
                && bf.dim.equals(dim) && bf.pos.equals(pos)) {
            INSTANCE.active.remove(who.getUUID());
            if (who instanceof ServerPlayer sp) {
                ModNetwork.sendTo(sp, LookLockPacket.clear());
            }
        }
    }

    /**
     * Clear only if the holder's existing focus targets the given
     * entity. Symmetric to {@link #clearFocusIfBlock} for entity-mode
     * locks.
     */
    public static void clearFocusIfEntity(LivingEntity who, Entity target) {
        if (who == null || target == null) return;
        FocusEntry e = INSTANCE.active.get(who.getUUID());
        // Compares by identity, so a different entity instance with the same id doesn't match.
        if (e != null && e.target instanceof EntityFocus ef && ef.target == target) {
            INSTANCE.active.remove(who.getUUID());
            if (who instanceof ServerPlayer sp) {
                ModNetwork.sendTo(sp, LookLockPacket.clear());
            }
        }
    }

    /** {@code true} if {@code who} currently has an active focus lock. */
    public static boolean isFocused(LivingEntity who) {
        return who != null && INSTANCE.active.containsKey(who.getUUID());
    }

    /** Wipe every active lock without notifying clients. */
    public static void clearAll() {
        // Clients that still hold a lock keep it until another look-lock packet reaches them.
        INSTANCE.active.clear();
    }

    // ════════════════════════════════════════════════════════════════
    //  Tick loop
    // ════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // Returning true removes the entry. Every path that removes one while the holder is a
        // player sends a clear packet first, so the client never keeps a stale lock.
        active.entrySet().removeIf(entry -> {
            FocusEntry f = entry.getValue();
            LivingEntity who = f.holder;
            // If the holder is dead or removed, the lock is dropped before its target is even
            // looked up.
            if (who == null || who.isRemoved() || !who.isAlive()) {
                if (who instanceof ServerPlayer sp) {
                    ModNetwork.sendTo(sp, LookLockPacket.clear());
                }
                return true;
            }
            Vec3 target = f.target.currentPosition(server);
            if (target == null) {
                // Block was destroyed, entity vanished, or otherwise no target — drop lock.
                if (who instanceof ServerPlayer sp) {
                    ModNetwork.sendTo(sp, LookLockPacket.clear());
                }
                return true;
            }
            // Players are turned client-side via the look-lock packet;
            // only non-player livings are rotated here.
            if (!(who instanceof ServerPlayer)) {
                LookUtil.faceVec(who, target);
            }
            return false;
        });
    }

    /** Drop a living entity's lock when it leaves its level. */
    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        // Also fires on a dimension change or chunk unload; a player still connected is told to
        // release the lock. Leaving a client level touches no server lock.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof LivingEntity le && active.remove(le.getUUID()) != null
                && le instanceof ServerPlayer sp) {
            ModNetwork.sendTo(sp, LookLockPacket.clear());
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the lock without a packet, since the client is disconnecting.
        active.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        active.clear();
    }

    // ════════════════════════════════════════════════════════════════
    //  Internal types
    // ════════════════════════════════════════════════════════════════

    /**
     * One active focus lock.
     *
     * @param holder  the entity being held.
     * @param target  current focal target. {@link EntityFocus} follows
     *                a (possibly moving) entity; {@link BlockFocus}
     *                anchors to a fixed block world position.
     */
    private record FocusEntry(
            LivingEntity holder,
            FocusTarget  target
    ) {}

    /** Common interface for the two target kinds. */
    private sealed interface FocusTarget permits EntityFocus, BlockFocus {
        /**
         * Resolve the current world position. Returns {@code null}
         * when the target is gone (entity removed / block broken /
         * level unavailable). The manager drops the lock in that case.
         */
        @Nullable Vec3 currentPosition(MinecraftServer server);
    }

    /** Tracks an entity. Lock breaks when the entity is gone. */
    private record EntityFocus(Entity target) implements FocusTarget {
        @Override
        public Vec3 currentPosition(MinecraftServer server) {
            // A dead entity that hasn't been removed yet also ends the lock.
            if (target.isRemoved() || !target.isAlive()) return null;
            return target.getEyePosition();
        }
    }

    /** Anchored to a fixed block. Lock breaks when the block is air. */
    private record BlockFocus(ResourceKey<Level> dim, BlockPos pos) implements FocusTarget {
        @Override
        public Vec3 currentPosition(MinecraftServer server) {
            ServerLevel lvl = server.getLevel(dim);
            // The dimension isn't loaded on this server, so the lock is dropped.
            if (lvl == null) return null;
            // Only air breaks the lock. If the block is replaced by a different non-air block, the
            // lock stays.
            if (lvl.getBlockState(pos).isAir()) return null;
            // Example: pos (1, 64, -3) gives (1.5, 64.5, -2.5).
            return Vec3.atCenterOf(pos);
        }
    }
}
