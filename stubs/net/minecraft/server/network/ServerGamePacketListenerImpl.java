// Stand-in for Minecraft 1.20.1 (stubs/): a player's connection; keeps what was sent and hands it to the client when one is attached.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sent = new ArrayList<>();
    @Nullable
    private Consumer<Runnable> clientQueue;
    @Nullable
    private ClientGamePacketListener client;

    /** Attaches the client: packets are then handled on its thread. */
    public void attach(ClientGamePacketListener client, Consumer<Runnable> clientQueue) {
        this.client = client;
        this.clientQueue = clientQueue;
    }

    @Nullable
    public Consumer<Runnable> clientQueue() {
        return clientQueue;
    }

    @SuppressWarnings("unchecked")
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        if (client != null) {
            ClientGamePacketListener c = client;
            clientQueue.accept(() -> ((Packet<ClientGamePacketListener>) packet).m_5797_(c));
        }
    }
}
