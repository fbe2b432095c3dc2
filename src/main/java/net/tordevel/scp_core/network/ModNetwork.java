/*
 * Owns the mod's single network channel and sets its numeric message ids. Call register() once
 * during setup, before any packet is sent. sendTo delivers a packet to one server player over that
 * channel. The client and server each accept only a peer that reports the same VERSION string.
 */
package net.tordevel.scp_core.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Single {@link SimpleChannel} instance and its protocol-version pin. All packets are registered
 * in {@link #register()}.
 */
public final class ModNetwork {

    public static final String VERSION = "1";

    /**
     * The client and server acceptance predicates both compare against VERSION, so a peer
     * reporting any other value is rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("scp_core", "main"),
            () -> VERSION,
            v -> VERSION.equals(v), // require exact match on connect
            v -> VERSION.equals(v)
    );

    private ModNetwork() {}

    public static void register() {
        // Ids are given out in the order of the calls below: LookLock 0, SightWatch 1, SightReport
        // 2, BlinkState 3, BlinkRuleState 4, TemperatureSync 5. Both sides must register in the
        // same order. Inserting or reordering a registration shifts the id of every later packet.
        int id = 0;

        CHANNEL.registerMessage(id++,
                LookLockPacket.class,
                LookLockPacket::encode,
                LookLockPacket::decode,
                LookLockPacket::handle);

        CHANNEL.registerMessage(id++,
                SightWatchPacket.class,
                SightWatchPacket::encode,
                SightWatchPacket::decode,
                SightWatchPacket::handle);

        CHANNEL.registerMessage(id++,
                SightReportPacket.class,
                SightReportPacket::encode,
                SightReportPacket::decode,
                SightReportPacket::handle);

        CHANNEL.registerMessage(id++,
                BlinkStatePacket.class,
                BlinkStatePacket::encode,
                BlinkStatePacket::decode,
                BlinkStatePacket::handle);

        CHANNEL.registerMessage(id++,
                BlinkRuleStatePacket.class,
                BlinkRuleStatePacket::encode,
                BlinkRuleStatePacket::decode,
                BlinkRuleStatePacket::handle);

        CHANNEL.registerMessage(id++,
                TemperatureSyncPacket.class,
                TemperatureSyncPacket::encode,
                TemperatureSyncPacket::decode,
                TemperatureSyncPacket::handle);
    }

    /**
     * The PLAYER distributor targets only the given player. The packet object must be one of the
     * registered classes.
     */
    public static void sendTo(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
