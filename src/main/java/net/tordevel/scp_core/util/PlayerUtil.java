/*
 * Server-side player queries that scan a level's player list and compare squared distances, so no
 * square root is taken. The class also has dimension and UUID helpers. It holds no state, and null
 * arguments give an empty list, null or true instead of throwing.
 */
package net.tordevel.scp_core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Tiny helpers for finding / iterating players.
 */
public final class PlayerUtil {
    private PlayerUtil() {}

    /** Players in {@code level} within {@code radius} of {@code center}. */
    public static List<ServerPlayer> getNearbyPlayers(ServerLevel level, Vec3 center, double radius) {
        // This early return gives a shared immutable empty list, while the normal path returns a
        // new mutable ArrayList.
        if (level == null || center == null) return Collections.emptyList();
        // The radius is squared before use, so a negative radius such as -3 behaves like 3.
        double r2 = radius * radius;
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82557_(center) <= r2) out.add(p);
        }
        return out;
    }

    public static List<ServerPlayer> getNearbyPlayers(ServerLevel level, BlockPos pos, double radius) {
        // Distance is measured from the block's centre, so BlockPos (0,64,0) becomes
        // (0.5,64.5,0.5).
        return getNearbyPlayers(level, Vec3.m_82512_(pos), radius);
    }

    /** Nearest player to {@code center} within {@code maxDistance}, or {@code null}. */
    @Nullable
    public static ServerPlayer getNearestPlayer(ServerLevel level, Vec3 center, double maxDistance) {
        if (level == null || center == null) return null;
        // bestSq starts at the limit and shrinks to each closer match. Because the comparison is
        // <=, a tie goes to the player that comes later in the list.
        double bestSq = maxDistance * maxDistance;
        ServerPlayer best = null;
        for (ServerPlayer p : level.m_6907_()) {
            double d = p.m_20182_().m_82557_(center);
            if (d <= bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** True when no OTHER player is within {@code radius} of {@code player}. */
    public static boolean isAlone(ServerPlayer player, double radius) {
        if (player == null) return true;
        double r2 = radius * radius;
        // Only players in the same level are checked, and the player itself is skipped by
        // identity.
        for (ServerPlayer p : ((ServerLevel) player.m_9236_()).m_6907_()) {
            if (p != player && p.m_20182_().m_82557_(player.m_20182_()) <= r2) return false;
        }
        return true;
    }

    public static boolean isInDimension(Entity e, ResourceKey<Level> dim) {
        return e != null && e.m_9236_().m_46472_().equals(dim);
    }

    @Nullable
    public static ServerPlayer findOnline(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Returns null when no server is running.
        return server == null ? null : server.m_6846_().m_11259_(id);
    }
}
