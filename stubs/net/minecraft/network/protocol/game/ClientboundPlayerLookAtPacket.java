// Stand-in for Minecraft 1.20.1 (stubs/): turns the client player to look at a point.
package net.minecraft.network.protocol.game;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public class ClientboundPlayerLookAtPacket implements Packet<ClientGamePacketListener> {
    private final EntityAnchorArgument.Anchor anchor;
    private final Vec3 target;

    public ClientboundPlayerLookAtPacket(EntityAnchorArgument.Anchor anchor, double x, double y, double z) {
        this.anchor = anchor;
        this.target = new Vec3(x, y, z);
    }

    public EntityAnchorArgument.Anchor anchor() { return anchor; }

    public Vec3 target() { return target; }

    @Override
    public void m_5797_(ClientGamePacketListener handler) {
        handler.m_7530_(this);
    }
}
