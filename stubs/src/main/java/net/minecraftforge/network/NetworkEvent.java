// Stand-in for Forge's NetworkEvent: a packet's context on the server.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {

    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() { return sender; }

        /** Runs the work at once: the stand-in host is already on the server thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Forge's enqueueWork instead queues the work on the main thread and completes the
            // future later.
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
