/*
 * Menu behind the generator screen. Both public constructors end in the private one. The buffer
 * path reads the position and starts with a fresh four-int SimpleContainerData, all zeros; the
 * entity path takes the entity's position and the data it is given. The private constructor adds
 * 36 player slots and passes the data to m_38884_. The getters and setters read fixed indices: 0
 * for radius, 2 for enabled and 3 for active, with index 1 unread here.
 */
package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;
import org.VelroTix.ricks_stuff.init.ModBlocks;
import org.VelroTix.ricks_stuff.init.ModMenuTypes;

public class AntiPortalMenu extends AbstractContainerMenu {
    private final BlockPos blockPos;
    private final ContainerData data;
    private final ContainerLevelAccess levelAccess;

    public AntiPortalMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        // This read pairs with the pos that AntiPortalFieldGenBlock passes to openScreen.
        this(containerId, inv, extraData.m_130135_(), new SimpleContainerData(4));
    }

    public AntiPortalMenu(int containerId, Inventory inv, AntiPortalFieldGenBlockEntity entity, ContainerData data) {
        this(containerId, inv, entity.m_58899_(), data);
    }

    private AntiPortalMenu(int containerId, Inventory inv, BlockPos pos, ContainerData data) {
        super(ModMenuTypes.ANTI_PORTAL_MENU.get(), containerId);
        this.blockPos = pos;
        this.data = data;
        // Built once from the player's level and pos; m_6875_ checks against it.
        this.levelAccess = ContainerLevelAccess.m_39289_(inv.f_35978_.m_9236_(), pos);

        // Player inventory and hotbar where AntiPortalScreen draws them
        for (int i = 0; i < 3; i++) {
            for (int l = 0; l < 9; l++) {
                // Indices 9 to 35 are three rows of nine, 18 pixels apart from y 94. For example,
                // row 2, column 8 is index 35 at x 152, y 130.
                this.m_38897_(new Slot(inv, l + i * 9 + 9, 8 + l * 18, 94 + i * 18));
            }
        }
        for (int i = 0; i < 9; i++) {
            // Hotbar indices 0 to 8 sit on their own row at y 152.
            this.m_38897_(new Slot(inv, i, 8 + i * 18, 152));
        }

        m_38884_(data);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public int getRadius() {
        return data.m_6413_(0);
    }

    // Local prediction; the server gets the value through C2SUpdateAntiPortalConfigPacket
    public void setRadius(int radius) {
        data.m_8050_(0, radius);
    }

    public boolean isEnabled() {
        // Only exactly 1 counts as enabled; any other value reads as false.
        return data.m_6413_(2) == 1;
    }

    public void setEnabled(boolean enabled) {
        data.m_8050_(2, enabled ? 1 : 0);
    }

    /**
     * There is no setter, so the menu only ever reads this flag.
     */
    public boolean isActive() {
        return data.m_6413_(3) == 1;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // The generator has no slots to move items into
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The generator block is checked at the fixed position held in levelAccess.
        return m_38889_(levelAccess, player, ModBlocks.ANTI_PORTAL_FIELD_GEN.get());
    }
}
