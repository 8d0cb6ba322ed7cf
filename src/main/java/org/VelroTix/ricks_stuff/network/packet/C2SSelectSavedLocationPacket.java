/*
 * Lets the client pick one of the gun's saved locations as the portal target. On the server, the
 * gun must have a memory card and the index must fall inside the saved list. A location in another
 * dimension is accepted only with the DIMENSIONAL upgrade or the f_35937_ flag. If accepted, the
 * index, the location tag and CUSTOM mode are written to the gun, in that order.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.VelroTix.ricks_stuff.portal.PortalPlacementHelper;

/**C2S packet — select a saved location as the portal target*/

public class C2SSelectSavedLocationPacket {

    private final int index;

    public C2SSelectSavedLocationPacket(int index) {
        this.index = index;
    }

    public C2SSelectSavedLocationPacket(FriendlyByteBuf buf) {
        this.index = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(index);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ItemStack stack = getHeldGun(player);
            if (stack == null) return;

            if (!PortalGunItem.hasMemoryCard(stack)) return;

            ListTag savedList = PortalGunItem.getSavedLocations(stack);
            // Bounds are checked here: with three saved entries, only 0, 1 and 2 get through, and
            // any other value changes nothing.
            if (index < 0 || index >= savedList.size()) return;

            CompoundTag locTag = savedList.m_128728_(index);

            // Another dimension needs the Dimensional upgrade or creative mode
            String dim = locTag.m_128461_("Dimension");
            // An entry with no Dimension string is treated as the overworld, so it passes the
            // check below whenever the player is in minecraft:overworld.
            if (dim.isEmpty()) dim = "minecraft:overworld";

            String currentDim = player.m_9236_().m_46472_().m_135782_().toString();
            // The comparison ignores case, so MINECRAFT:OVERWORLD matches minecraft:overworld; a
            // refused selection leaves the stack untouched.
            if (!dim.equalsIgnoreCase(currentDim) &&
                    !PortalGunItem.hasUpgrade(stack, UpgradeType.DIMENSIONAL) &&
                    !player.m_150110_().f_35937_) {
                return;
            }

            // Save the selected index
            PortalGunItem.setCustomLocationIndex(stack, index);

            // Save the coordinates
            PortalGunItem.setCustomLocation(stack, locTag);

            // Switch the mode to CUSTOM
            PortalGunItem.setMode(stack, PortalMode.CUSTOM);

            // Display name of the location
            String name = locTag.m_128461_("Name");
            if (name.isEmpty()) {
                name = "Custom (" + (int)locTag.m_128459_("X") + ", "
                        + (int)locTag.m_128459_("Y") + ", "
                        + (int)locTag.m_128459_("Z") + ")";
            }
            PortalPlacementHelper.formatDimensionName(dim);
        });
        return true;
    }

    /**
     * Main hand, then off hand, either gun type, otherwise null; the inventory is not searched.
     */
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
