// Stand-in for the game's single-player session (stubs/): an integrated server with one player, and the client joined to it.
package net.minecraftforge.fml.loading;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SinglePlayer {
    public static final GameProfile PROFILE = new GameProfile(UUID.fromString("380df991-f603-344c-a090-369bad2a924a"), "Dev");

    public final MinecraftServer server;
    public final Minecraft client = Minecraft.m_91087_();

    private SinglePlayer(MinecraftServer server) {
        this.server = server;
    }

    /** Opens a world (new, or the given storage again) and joins it as the player. */
    public static SinglePlayer open(MinecraftServer.Storage storage) {
        Loader.load();
        MinecraftServer server = new MinecraftServer(storage);
        server.start();
        for (SimpleChannel c : NetworkRegistry.channels()) {
            if (!c.acceptsPeer()) throw new IllegalStateException("Channel " + c.getName() + " refused the connection");
        }
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, PROFILE);
        player.m_7678_(0.5, overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0F, 0F);
        SinglePlayer sp = new SinglePlayer(server);
        sp.client.join(player); // connected before the login event, as in the game
        server.m_6846_().placeNewPlayer(player);
        return sp;
    }

    public ServerPlayer player() {
        return client.serverPlayer();
    }

    /** One game tick: the server's, then the client's (with its frame). */
    public void tick() {
        server.tickServer();
        client.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public void close() {
        client.leave();
        server.stop();
    }
}
