/*
 * A client reports to the server whether it sees a watched entity or block and whether that target
 * is its look target. The kind byte picks which identifier goes on the wire, and the two booleans
 * are packed into one flag byte. handle takes the sending player from the context and passes the
 * report to SightTracker on the server main thread.
 */
package net.tordevel.scp_core.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.tordevel.scp_core.sight.SightTracker;

/**
 * Client → server: whether the player sees a watched entity/block and whether it is looked at.
 * Handed to {@link net.tordevel.scp_core.sight.SightTracker}.
 */
public final class SightReportPacket {

    public static final byte KIND_ENTITY = 0;
    public static final byte KIND_BLOCK  = 1;

    public final byte kind;
    /** Used when {@link #kind} == {@link #KIND_ENTITY}. */
    public final int  entityId;
    /** Used when {@link #kind} == {@link #KIND_BLOCK}. */
    public final long blockPos;
    public final boolean seen;
    /** True if the client reports the target as its current look-target. */
    public final boolean lookedAt;

    /**
     * The constructor is private, so the entity and block factories are the only way to build a
     * packet; each one zeroes the identifier it does not use.
     */
    private SightReportPacket(byte kind, int entityId, long blockPos, boolean seen, boolean lookedAt) {
        this.kind     = kind;
        this.entityId = entityId;
        this.blockPos = blockPos;
        this.seen     = seen;
        this.lookedAt = lookedAt;
    }

    public static SightReportPacket entity(int entityId, boolean seen, boolean lookedAt) {
        return new SightReportPacket(KIND_ENTITY, entityId, 0L, seen, lookedAt);
    }

    public static SightReportPacket block(BlockPos pos, boolean seen, boolean lookedAt) {
        return new SightReportPacket(KIND_BLOCK, 0, pos.m_121878_(), seen, lookedAt);
    }

    /**
     * The layout depends on kind: a kind byte, then either the id via m_130130_ or an 8-byte long,
     * then a flag byte.
     */
    public static void encode(SightReportPacket p, FriendlyByteBuf buf) {
        buf.writeByte(p.kind);
        if (p.kind == KIND_ENTITY) {
            buf.m_130130_(p.entityId);
        } else {
            buf.writeLong(p.blockPos);
        }
        // Bit 0 holds seen and bit 1 holds lookedAt. For example, seen=true with lookedAt=false
        // gives 1, and both true gives 3.
        buf.writeByte((p.seen ? 1 : 0) | (p.lookedAt ? 2 : 0));
    }

    public static SightReportPacket decode(FriendlyByteBuf buf) {
        byte k = buf.readByte();
        int  e = 0;
        long b = 0;
        // Any kind other than KIND_ENTITY reads a long here, matching the else branch in encode.
        if (k == KIND_ENTITY) e = buf.m_130242_();
        else b = buf.readLong();
        byte flags = buf.readByte();
        return new SightReportPacket(k, e, b, (flags & 1) != 0, (flags & 2) != 0);
    }

    public static void handle(SightReportPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // getSender() gives null when no player sent the packet, and such a report is dropped.
            if (player == null) return;
            SightTracker.ingestClientReport(player, msg);
        });
        ctx.setPacketHandled(true);
    }
}
