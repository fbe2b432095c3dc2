// Stand-in for Minecraft 1.20.1 (stubs/): the client's player; mirrors its server player (position, game mode, a copy of its equipment; rotation both ways).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer server;
    private float syncedY;
    private float syncedX;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_36316_());
        this.server = server;
        pullFromServer(true);
    }

    public ServerPlayer serverPlayer() { return server; }

    /** Takes the server player's position, and its rotation when the server changed it. */
    public void pullFromServer(boolean rotationToo) {
        m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        if (rotationToo || server.m_146908_() != syncedY || server.m_146909_() != syncedX) {
            m_146922_(server.m_146908_());
            m_146926_(server.m_146909_());
            m_5616_(server.m_6080_());
            syncedY = server.m_146908_();
            syncedX = server.m_146909_();
        }
        m_20260_(server.m_6144_());
        for (EquipmentSlot slot : EquipmentSlot.values()) m_8061_(slot, server.m_6844_(slot).m_41777_());
    }

    /** Sends this player's rotation to the server player, as the movement packets do. */
    public void pushToServer() {
        if (m_146908_() == syncedY && m_146909_() == syncedX && server.m_6080_() == m_6080_()) return;
        server.m_146922_(m_146908_());
        server.m_146926_(m_146909_());
        server.m_5616_(m_6080_());
        syncedY = server.m_146908_();
        syncedX = server.m_146909_();
    }

    @Override
    public boolean m_7500_() { return server.m_7500_(); }

    @Override
    public boolean m_5833_() { return server.m_5833_(); }

    @Override
    public boolean m_6084_() { return server.m_6084_(); }
}
