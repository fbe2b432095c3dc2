// Stand-in for Forge (stubs/): an in-process channel; each message is encoded, decoded and handled on the receiving side.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    public record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                             Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public ResourceLocation getName() { return name; }

    /** Whether a peer speaking this channel's version is accepted on both sides, as checked on connect. */
    public boolean acceptsPeer() {
        String v = version.get();
        return clientAccepts.test(v) && serverAccepts.test(v);
    }

    public List<Message<?>> messages() { return messages; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        for (Message<?> m : messages) {
            if (m.index == index || m.type == type) throw new IllegalArgumentException("Duplicate message " + index + " / " + type);
        }
        messages.add(new Message<>(index, type, encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> find(int index) {
        for (Message<?> m : messages) if (m.index == index) return (Message<M>) m;
        throw new IllegalStateException("Unknown message index " + index + " on " + name);
    }

    /** Writes the message as the wire does (index byte, then its encoder) and reads it back. */
    @SuppressWarnings("unchecked")
    public <M> M toWireAndBack(M msg) {
        Message<M> m = null;
        for (Message<?> x : messages) if (x.type == msg.getClass()) m = (Message<M>) x;
        if (m == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index);
        m.encoder.accept(msg, buf);
        // readByte is signed, so index 200 written above reads back as -56, find matches nothing
        // and throws; Forge reads the index as an unsigned byte.
        Message<M> read = find(buf.readByte());
        M out = read.decoder.apply(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException("Message " + msg.getClass().getSimpleName() + " left " + buf.readableBytes() + " bytes unread");
        return out;
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(M msg, NetworkEvent.Context ctx) {
        for (Message<?> x : messages) {
            // The handler runs at once on the sending thread, before send or sendToServer returns;
            // in Forge it runs later on the receiver's network thread.
            if (x.type == msg.getClass()) ((Message<M>) x).handler.accept(msg, () -> ctx);
        }
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players().get()) {
            M received = toWireAndBack(message);
            var clientQueue = p.f_8906_.clientQueue();
            // A player whose connection has no client queue still has the message encoded and
            // decoded, but no handler runs for it.
            if (clientQueue != null) handle(received, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, clientQueue));
        }
    }

    public <M> void sendToServer(M message) {
        M received = toWireAndBack(message);
        ServerPlayer sender = Minecraft.m_91087_().serverPlayer();
        if (sender == null) return;
        handle(received, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender, sender.m_20194_()::execute));
    }
}
