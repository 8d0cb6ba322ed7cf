// Stand-in for Forge's NetworkEvent: the context a message handler gets (sender, side, work queue).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        // Runs the work on the receiving side's main thread; the host delivers messages on it, so at once
        public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean value) {
        }
    }
}
