package net.tordevel.scp_core.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.tordevel.scp_core.blink.BlinkManager;

/**
 * Client → server: whether the player's eyes are closed. Handed to {@link BlinkManager}.
 */
public final class BlinkStatePacket {

    public final boolean blinking;

    public BlinkStatePacket(boolean blinking) { this.blinking = blinking; }

    public static void encode(BlinkStatePacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.blinking);
    }

    public static BlinkStatePacket decode(FriendlyByteBuf buf) {
        return new BlinkStatePacket(buf.readBoolean());
    }

    public static void handle(BlinkStatePacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // Runs on the server thread. A state without a sending player is dropped.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            BlinkManager.setBlinking(player.m_20148_(), msg.blinking);
        });
        ctx.setPacketHandled(true);
    }
}
