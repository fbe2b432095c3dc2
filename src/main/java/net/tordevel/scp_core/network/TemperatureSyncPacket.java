/*
 * Sends the player's body temperature, as a whole number of degrees Celsius, to the client
 * together with the damage rule flag. encode writes a 4-byte int followed by a boolean. decode
 * reads them back in that order, and handle passes both values to ClientTemperatureState on the
 * client main thread.
 */
package net.tordevel.scp_core.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.tordevel.scp_core.client.ClientTemperatureState;

/** Server → client: sync temperature value + damage rule flag. */
public final class TemperatureSyncPacket {

    public final int bodyTempCelsius;
    public final boolean damageRuleOn;

    public TemperatureSyncPacket(int bodyTempCelsius, boolean damageRuleOn) {
        this.bodyTempCelsius = bodyTempCelsius;
        this.damageRuleOn = damageRuleOn;
    }

    public static void encode(TemperatureSyncPacket p, FriendlyByteBuf buf) {
        // writeInt always takes 4 bytes, so negative temperatures travel without any special
        // handling.
        buf.writeInt(p.bodyTempCelsius);
        buf.writeBoolean(p.damageRuleOn);
    }

    public static TemperatureSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments from left to right, so readInt runs before readBoolean,
        // matching the encode order.
        return new TemperatureSyncPacket(buf.readInt(), buf.readBoolean());
    }

    public static void handle(TemperatureSyncPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The update runs only when on Dist.CLIENT, after the network thread has queued it for the
        // main thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientTemperatureState.update(
                        msg.bodyTempCelsius, msg.damageRuleOn)));
        ctx.setPacketHandled(true);
    }
}
