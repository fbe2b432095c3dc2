/*
 * Gives server code the DataBag of a dimension's ScpWorldData, reached from a ServerLevel, a Level
 * or a dimension key. The key overload needs a running server and a known dimension and throws
 * otherwise, while drop and clear do nothing in those cases.
 */
package net.tordevel.scp_core.cache;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class WorldDataCache {

    private WorldDataCache() {}

    public static DataBag of(ServerLevel level) {
        return ScpWorldData.get(level).bag();
    }

    public static DataBag of(Level level) {
        if (level instanceof ServerLevel sl) return of(sl);
        throw new IllegalStateException("WorldDataCache is server-side; got " + level);
    }

    public static DataBag of(ResourceKey<Level> dim) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("No server is running");
        ServerLevel sl = server.m_129880_(dim);
        if (sl == null) throw new IllegalStateException("Unknown dimension: " + dim.m_135782_());
        return of(sl);
    }

    public static void drop(ResourceKey<Level> dim) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerLevel sl = server.m_129880_(dim);
        if (sl == null) return;
        // Unlike the player caches, the bag object stays. Clearing it empties the contents and, if
        // any existed, runs onChange.
        of(sl).clear();
    }

    public static void clear() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Empties the bag of each level the server returns here.
        for (ServerLevel sl : server.m_129785_()) {
            of(sl).clear();
        }
    }

}
