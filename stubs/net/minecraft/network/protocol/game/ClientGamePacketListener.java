// Stand-in for Minecraft 1.20.1 (stubs/): what the client does with the server's packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void m_7053_(ClientboundSetActionBarTextPacket packet);

    void m_7530_(ClientboundPlayerLookAtPacket packet);
}
