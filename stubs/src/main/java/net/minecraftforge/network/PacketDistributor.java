// Stand-in for Forge's PacketDistributor: who a server message goes to (one player, or every player).
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();

    /**
     * The supplier is read once, here. Forge's PLAYER target reads it when the message is sent.
     */
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(this, input.get()); }

    public PacketTarget noArg() { return new PacketTarget(this, null); }

    public static class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Object arg;

        PacketTarget(PacketDistributor<?> distributor, Object arg) {
            this.distributor = distributor;
            this.arg = arg;
        }

        // Whether a client whose server-side player is clientPlayer receives the message
        public boolean reaches(ServerPlayer clientPlayer) {
            return distributor == ALL || (arg != null && arg == clientPlayer);
        }
    }
}
