/*
 * Carries one boolean from server to client and sets the client's blink rule with it. encode and
 * decode each handle a single boolean byte. handle queues the update on the main thread and runs
 * it only on the client side.
 */
package net.tordevel.scp_core.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.tordevel.scp_core.client.ClientBlinkController;

/** Server → client: enable or disable the client's blink rule. */
public final class BlinkRuleStatePacket {
    public final boolean enabled;

    public BlinkRuleStatePacket(boolean enabled) { this.enabled = enabled; }

    public static void encode(BlinkRuleStatePacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.enabled);
    }

    public static BlinkRuleStatePacket decode(FriendlyByteBuf buf) {
        return new BlinkRuleStatePacket(buf.readBoolean());
    }

    public static void handle(BlinkRuleStatePacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // DistExecutor runs ClientBlinkController only when on Dist.CLIENT; on any other side the
        // queued work does nothing.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientBlinkController.applyRuleState(msg.enabled)));
        // The packet is marked handled right away, even though the work itself runs later when the
        // queue is drained.
        ctx.setPacketHandled(true);
    }
}
