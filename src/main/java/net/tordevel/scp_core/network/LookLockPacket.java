/*
 * Tells the client where to point its look lock. The target is an entity id, a packed block
 * position, or no target at all, and a lerp factor goes with it. The clear, entity and block
 * factories fill in only the fields their mode uses and zero the rest. encode and decode move all
 * four fields every time, and handle passes the decoded packet to ClientLookLock on the client
 * main thread.
 */
package net.tordevel.scp_core.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.tordevel.scp_core.client.ClientLookLock;

/**
 * Server → client packet that drives {@link net.tordevel.scp_core.client.ClientLookLock}. Carries the
 * lock mode (entity / block / clear), the target's entity id or packed block position, and the
 * lerp factor to apply.
 */
public final class LookLockPacket {

    /**
     * Mode values go on the wire as one byte, so changing a value breaks compatibility with the
     * other side.
     */
    public static final byte MODE_CLEAR  = 0;
    public static final byte MODE_ENTITY = 1;
    public static final byte MODE_BLOCK  = 2;

    public final byte mode;
    public final int entityId;
    /**
     * This field is meaningful only in MODE_BLOCK; the other factories set it to 0L.
     */
    public final long blockPosLong;
    public final float lerpFactor;

    public LookLockPacket(byte mode, int entityId, long blockPosLong, float lerpFactor) {
        this.mode = mode;
        this.entityId = entityId;
        this.blockPosLong = blockPosLong;
        this.lerpFactor = lerpFactor;
    }

    public static LookLockPacket clear() {
        return new LookLockPacket(MODE_CLEAR, 0, 0L, 0f);
    }

    public static LookLockPacket entity(int entityId, float lerpFactor) {
        return new LookLockPacket(MODE_ENTITY, entityId, 0L, lerpFactor);
    }

    public static LookLockPacket block(BlockPos pos, float lerpFactor) {
        // The position is packed into a long with m_121878_, and blockPos() rebuilds a BlockPos
        // from that long with m_122022_.
        return new LookLockPacket(MODE_BLOCK, 0, pos.m_121878_(), lerpFactor);
    }

    public BlockPos blockPos() { return BlockPos.m_122022_(blockPosLong); }

    /**
     * Writes a fixed layout whatever the mode: the mode byte, the id via m_130130_, an 8-byte
     * long, then a 4-byte float. decode must read in exactly this order.
     */
    public static void encode(LookLockPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.mode);
        buf.m_130130_(p.entityId);
        buf.writeLong(p.blockPosLong);
        buf.writeFloat(p.lerpFactor);
    }

    public static LookLockPacket decode(FriendlyByteBuf buf) {
        return new LookLockPacket(
                buf.readByte(),
                buf.m_130242_(),
                buf.readLong(),
                buf.readFloat()
        );
    }

    public static void handle(LookLockPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientLookLock.apply(msg)));
        ctx.setPacketHandled(true);
    }
}
