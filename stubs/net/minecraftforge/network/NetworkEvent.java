// Stand-in for Forge (stubs/): the context a message handler gets: direction, sender, and work queued on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private final Consumer<Runnable> receiverThread;
        private boolean handled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender, Consumer<Runnable> receiverThread) {
            this.direction = direction;
            this.sender = sender;
            this.receiverThread = receiverThread;
        }

        @Nullable
        public ServerPlayer getSender() { return sender; }

        /**
         * Work always goes through receiverThread, even from that thread, and the future completes
         * only if work returns normally; Forge runs it at once when already on the receiving
         * thread.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            receiverThread.accept(() -> {
                work.run();
                f.complete(null);
            });
            return f;
        }

        public void setPacketHandled(boolean handled) { this.handled = handled; }
    }
}
