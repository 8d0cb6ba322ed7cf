// Stand-in for Minecraft's ContainerSynchronizer: where a server menu sends its changed slots and data (the client's copy of the menu).
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void m_142589_(AbstractContainerMenu menu, int slot, ItemStack stack);
    void m_142144_(AbstractContainerMenu menu, int id, int value);
}
