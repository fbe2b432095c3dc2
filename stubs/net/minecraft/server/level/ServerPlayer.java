// Stand-in for Minecraft 1.20.1 (stubs/): a player on the server, with its connection and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() { return server; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    /** setGameMode */
    public boolean m_143403_(GameType type) {
        if (f_8941_.m_9290_() == type) return false;
        // Only the stored mode changes here, unlike the game, which also notifies the client and
        // updates abilities.
        f_8941_.setGameType(type);
        return true;
    }
}
