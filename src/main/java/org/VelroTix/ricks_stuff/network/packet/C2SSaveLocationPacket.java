/*
 * Sends a named position and dimension id from the client; the server adds it to the saved
 * locations of the gun in the sender's hand, but only if that gun has a memory card. The dimension
 * string may be replaced before saving. Any id that BlenderDimensionHelper recognises becomes
 * blenders_dimension. Otherwise, when InfinityCompat is loaded and the player has f_35937_ set or
 * the DIMENSIONAL upgrade, the dimension is resolved or generated and its key's location string is
 * stored instead.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.compat.InfinityCompat;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper;

/**C2S packet — save coordinates to the gun's memory card*/

public class C2SSaveLocationPacket {

    private final String name;
    /**
     * Coordinates travel as full eight-byte doubles, so fractional positions reach
     * addSavedLocation unchanged.
     */
    private final double x, y, z;
    private final String dimension;

    public C2SSaveLocationPacket(String name, double x, double y, double z, String dimension) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension;
    }

    /**
     * Fields are read in the same order toBytes writes them (name, x, y, z, dimension); changing
     * the order on one side only breaks every field after the change.
     */
    public C2SSaveLocationPacket(FriendlyByteBuf buf) {
        this.name = buf.m_130277_();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.dimension = buf.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(name);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130070_(dimension);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack stack = getHeldGun(player);
            if (stack == null) return;

            // Without a memory card, the request is dropped with no feedback.
            if (!PortalGunItem.hasMemoryCard(stack)) return;

            // Blender's Dimension is stored under a fixed id
            MinecraftServer server = player.m_20194_();
            String actualDim = dimension;
            // The Blender check comes first, so a Blender id never reaches InfinityCompat, even
            // for a player with the upgrade.
            if (BlenderDimensionHelper.isBlenderDimension(dimension)) {
                actualDim = "blenders_dimension";
            }
            // Resolve the Infinity dimension (creative mode or the dimensional upgrade only)
            else if (server != null && InfinityCompat.isLoaded()
                    && (player.m_150110_().f_35937_ || PortalGunItem.hasUpgrade(stack, UpgradeType.DIMENSIONAL))) {
                ResourceKey<Level> resolvedKey = InfinityCompat.resolveOrGenerateDimension(server, dimension);
                // A null key leaves actualDim as the client's string, so the location is still
                // saved under the raw id.
                if (resolvedKey != null) {
                    actualDim = resolvedKey.m_135782_().toString();
                }
            }

            PortalGunItem.addSavedLocation(stack, name, x, y, z, actualDim);
        });
        return true;
    }

    private static ItemStack getHeldGun(ServerPlayer player) {
        if (player.m_21205_().m_41720_() instanceof PortalGunItem ||
                player.m_21205_().m_41720_() instanceof DischargedPortalGunItem) {
            return player.m_21205_();
        }
        if (player.m_21206_().m_41720_() instanceof PortalGunItem ||
                player.m_21206_().m_41720_() instanceof DischargedPortalGunItem) {
            return player.m_21206_();
        }
        return null;
    }
}
