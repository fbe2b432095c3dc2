// Stand-in for Minecraft 1.20.1 (stubs/): shows a text above the hotbar.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    @Override
    public void m_5797_(ClientGamePacketListener handler) {
        handler.m_7053_(this);
    }
}
