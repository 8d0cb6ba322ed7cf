/*
 * Carries a typed destination (three coordinates, a dimension string and a world-spawn flag) from
 * client to server and stores it on the held portal gun as its custom location. On the server
 * thread the handler finds a portal gun or discharged gun and resolves the dimension text. It
 * falls back to the player's current dimension unless m_150110_().f_35937_ is set or the gun has
 * the DIMENSIONAL upgrade. It then builds a location tag and switches the gun to
 * PortalMode.CUSTOM. The buffer constructor and toBytes must keep the same field order.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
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
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.VelroTix.ricks_stuff.portal.PortalPlacementHelper;

public class C2SSetCoordinatesPacket {
    private final double x;
    private final double y;
    private final double z;
    private final String dimension;
    private final boolean isWorldSpawn;

    public C2SSetCoordinatesPacket(double x, double y, double z, String dimension, boolean isWorldSpawn) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension;
        this.isWorldSpawn = isWorldSpawn;
    }

    /**
     * Shorthand for a plain coordinate target, with isWorldSpawn set to false.
     */
    public C2SSetCoordinatesPacket(double x, double y, double z, String dimension) {
        this(x, y, z, dimension, false);
    }

    /**
     * Reads in exactly the order toBytes writes: three doubles, the string, then the flag.
     */
    public C2SSetCoordinatesPacket(FriendlyByteBuf buf) {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.dimension = buf.m_130277_();
        this.isWorldSpawn = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130070_(dimension);
        buf.writeBoolean(isWorldSpawn);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // A null here means neither hand holds either gun type, so the packet changes
                // nothing.
                ItemStack stack = getHeldGun(player);
                if (stack != null) {
                    MinecraftServer server = player.m_20194_();

                    String actualDim = dimension;
                    boolean isBlender = BlenderDimensionHelper.isBlenderDimension(dimension);

                    // Blender text is replaced by the fixed id and skips both the Infinity lookup
                    // and the fallback below. Otherwise the lookup runs only with a server
                    // present, InfinityCompat loaded and the same permission test the fallback
                    // uses. A null key leaves the raw text as the dimension.
                    if (isBlender) {
                        actualDim = "blenders_dimension";
                    } else if (server != null && InfinityCompat.isLoaded()
                            && (player.m_150110_().f_35937_ || PortalGunItem.hasUpgrade(stack, UpgradeType.DIMENSIONAL))) {
                        // Only a player who may leave the dimension gets a dimension resolved or generated
                        ResourceKey<Level> infKey = InfinityCompat.resolveOrGenerateDimension(server, dimension);
                        if (infKey != null) {
                            actualDim = infKey.m_135782_().toString();
                        }
                    }

                    // The current dimension is compared in the same location-string form that
                    // infKey produces.
                    String currentDimStr = player.m_9236_().m_46472_().m_135782_().toString();

                    // Without creative mode or the dimensional upgrade, stay in the current dimension
                    if (!isBlender && !actualDim.equals(currentDimStr)) {
                        if (!player.m_150110_().f_35937_ && !PortalGunItem.hasUpgrade(stack, UpgradeType.DIMENSIONAL)) {
                            // For example, a player with neither permission who types another
                            // dimension keeps X, Y and Z, but the dimension they are standing in
                            // is recorded.
                            actualDim = currentDimStr;
                        }
                    }

                    CompoundTag locTag = new CompoundTag();
                    locTag.m_128347_("X", x);
                    locTag.m_128347_("Y", y);
                    locTag.m_128347_("Z", z);
                    locTag.m_128359_("Dimension", actualDim);
                    // RawText keeps the unresolved input even when Dimension was resolved or
                    // replaced.
                    locTag.m_128359_("RawText", dimension);
                    locTag.m_128379_("IsWorldSpawn", isWorldSpawn);
                    // SafePlacement records the gun's setting at the moment the target is set.
                    locTag.m_128379_("SafePlacement", PortalGunItem.isSafePlacement(stack));

                    String dimTitle = PortalPlacementHelper.formatDimensionName(actualDim);

                    if (isWorldSpawn) {
                        locTag.m_128359_("Name", dimTitle + " (Spawn)");
                    } else {
                        // The int casts truncate toward zero, so x = -3.7 appears as -3 in the
                        // name while the stored X stays -3.7.
                        locTag.m_128359_("Name", isBlender ? "Blender Dimension" : "Custom (" + (int) x + ", " + (int) y + ", " + (int) z + ")");
                    }

                    PortalGunItem.setCustomLocation(stack, locTag);
                    PortalGunItem.setMode(stack, PortalMode.CUSTOM);
                }
            }
        });
        return true;
    }

    /**
     * Checks the hand queried first before the other, so with a gun in each hand the first is
     * used. Both PortalGunItem and DischargedPortalGunItem count.
     */
    private static ItemStack getHeldGun(ServerPlayer player) {
        if (player.m_21205_().m_41720_() instanceof PortalGunItem || player.m_21205_().m_41720_() instanceof DischargedPortalGunItem) return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof PortalGunItem || player.m_21206_().m_41720_() instanceof DischargedPortalGunItem) return player.m_21206_();
        return null;
    }
}
