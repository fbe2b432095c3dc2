// Stand-in for Minecraft 1.20.1 (stubs/): players online; login, logout (data kept for the next login) and respawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    /** Forge carries this sub-tag of the persistent data across respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> savedPersistentData;

    public PlayerList(MinecraftServer server, Map<UUID, CompoundTag> savedPersistentData) {
        this.server = server;
        this.savedPersistentData = savedPersistentData;
    }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /**
     * Only the persistent data kept in the map at logout is restored here; the game loads the
     * player's full saved data and position and sends the join packets.
     */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = savedPersistentData.get(player.m_20148_());
        if (saved != null) player.setPersistentData((CompoundTag) saved.m_6426_());
        players.add(player);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPersistentData.put(player.m_20148_(), (CompoundTag) player.getPersistentData().m_6426_());
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /** respawn: a new player object takes the old one's place and connection. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.f_8906_ = old.f_8906_;
        fresh.m_143403_(old.f_8941_.m_9290_());
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
            fresh.getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG).m_6426_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        // The game puts the new player at its respawn point or the level spawn, in that point's
        // dimension; here the player always goes to the overworld top block above x 0, z 0.
        fresh.m_7678_(0.5, level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0F, 0F);
        level.m_7967_(fresh);
        players.add(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        server.onRespawn(old, fresh);
        return fresh;
    }
}
