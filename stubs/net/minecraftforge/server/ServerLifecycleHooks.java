// Stand-in for Forge (stubs/): the running server, if any.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer current;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() {
        return current;
    }

    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }
}
