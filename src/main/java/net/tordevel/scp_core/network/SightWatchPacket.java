/*
 * The server uses this packet to add a target to the client's sight watch list or to remove one.
 * The mode says add or remove, and the kind says whether the target is an entity id or a packed
 * block position. The four factories fill only the fields their case needs. encode writes a
 * variable-length layout that decode mirrors field by field. handle passes the result to
 * ClientSightTracker on the client main thread.
 */
package net.tordevel.scp_core.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.tordevel.scp_core.client.ClientSightTracker;

/**
 * Server → client: add or remove an entry in the local
 * {@link net.tordevel.scp_core.client.ClientSightTracker}'s watch list.
 */
public final class SightWatchPacket {

    public static final byte MODE_ADD    = 0;
    public static final byte MODE_REMOVE = 1;
    public static final byte KIND_ENTITY = 0;
    public static final byte KIND_BLOCK  = 1;

    public final byte mode;
    public final byte kind;
    public final int  entityId;
    public final long blockPos;
    /**
     * The four float fields are sent only for MODE_ADD; removals zero them. lookSize exists only
     * for block adds, so entity adds set it to 0f.
     */
    public final float fovConeDeg;
    public final float lookConeDeg;
    public final float lookSize;
    public final float range;

    private SightWatchPacket(byte mode, byte kind, int entityId, long blockPos,
                             float fovConeDeg, float lookConeDeg, float lookSize, float range) {
        this.mode         = mode;
        this.kind         = kind;
        this.entityId     = entityId;
        this.blockPos     = blockPos;
        this.fovConeDeg   = fovConeDeg;
        this.lookConeDeg  = lookConeDeg;
        this.lookSize     = lookSize;
        this.range        = range;
    }

    /**
     * Entity watches take no lookSize parameter. That field stays 0f and is never written to the
     * wire.
     */
    public static SightWatchPacket addEntity(int entityId, float fovConeDeg, float lookConeDeg, float range) {
        return new SightWatchPacket(MODE_ADD, KIND_ENTITY, entityId, 0L, fovConeDeg, lookConeDeg, 0f, range);
    }

    public static SightWatchPacket removeEntity(int entityId) {
        return new SightWatchPacket(MODE_REMOVE, KIND_ENTITY, entityId, 0L, 0f, 0f, 0f, 0f);
    }

    public static SightWatchPacket addBlock(BlockPos pos, float fovConeDeg, float lookConeDeg, float lookSize, float range) {
        return new SightWatchPacket(MODE_ADD, KIND_BLOCK, 0, pos.m_121878_(),
                fovConeDeg, lookConeDeg, lookSize, range);
    }

    public static SightWatchPacket removeBlock(BlockPos pos) {
        return new SightWatchPacket(MODE_REMOVE, KIND_BLOCK, 0, pos.m_121878_(), 0f, 0f, 0f, 0f);
    }

    /**
     * Example sizes: a remove writes only the two header bytes plus the id or long. An add block
     * writes two header bytes, an 8-byte long and four floats, which is 26 bytes. An add entity
     * writes the header, the id and three floats.
     */
    public static void encode(SightWatchPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.mode);
        buf.writeByte(p.kind);
        if (p.kind == KIND_ENTITY) {
            buf.m_130130_(p.entityId);
        } else {
            buf.writeLong(p.blockPos);
        }
        if (p.mode == MODE_ADD) {
            buf.writeFloat(p.fovConeDeg);
            buf.writeFloat(p.lookConeDeg);
            // This lookSize check must match the one in decode; otherwise range would be read from
            // the wrong offset.
            if (p.kind == KIND_BLOCK) buf.writeFloat(p.lookSize);
            buf.writeFloat(p.range);
        }
    }

    public static SightWatchPacket decode(FriendlyByteBuf buf) {
        byte mode = buf.readByte();
        byte kind = buf.readByte();
        int  eid  = 0;
        long bp   = 0;
        // A non-entity kind reads a long here, the same way encode's else branch treats it.
        if (kind == KIND_ENTITY) eid = buf.m_130242_();
        else bp = buf.readLong();
        float fov = 0f, look = 0f, size = 0f, range = 0f;
        // Any mode other than MODE_ADD is decoded like a removal: no floats are read and all four
        // stay 0f.
        if (mode == MODE_ADD) {
            fov  = buf.readFloat();
            look = buf.readFloat();
            if (kind == KIND_BLOCK) size = buf.readFloat();
            range = buf.readFloat();
        }
        return new SightWatchPacket(mode, kind, eid, bp, fov, look, size, range);
    }

    public static void handle(SightWatchPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSightTracker.apply(msg)));
        ctx.setPacketHandled(true);
    }
}
