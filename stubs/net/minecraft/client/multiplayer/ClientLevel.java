// Stand-in for Minecraft 1.20.1 (stubs/): the client's view of a level; in single player it sees the server level's blocks and entities.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        super(source.worldState(), true);
        this.source = source;
    }

    @Override
    public GameRules m_46469_() { return source.m_46469_(); }

    @Override
    public MinecraftServer m_7654_() { return null; }

    /**
     * Lists only the local player, unlike Minecraft, which lists every player in the client level.
     */
    @Override
    public List<? extends Player> m_6907_() {
        Player p = Minecraft.m_91087_().f_91074_;
        return p == null ? List.of() : List.of(p);
    }

    @Override
    protected LevelChunk loadChunk(int x, int z) { return source.getChunk(x, z); }

    @Override
    public boolean m_7967_(Entity entity) { return false; }

    @Override
    public void removeEntity(Entity entity) {}
}
