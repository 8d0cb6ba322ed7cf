// Stand-in for Forge's SlotItemHandler: a menu slot backed by one slot of an IItemHandler.
package net.minecraftforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler handler;
    private final int index;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.index = index;
    }

    public IItemHandler getItemHandler() { return handler; }

    @Override public ItemStack m_7993_() { return handler.getStackInSlot(index); }
    @Override public void m_5852_(ItemStack stack) { ((IItemHandlerModifiable) handler).setStackInSlot(index, stack); m_6654_(); }
    @Override public ItemStack m_6201_(int amount) { return handler.extractItem(index, amount, false); }
    @Override public boolean m_5857_(ItemStack stack) { return !stack.m_41619_() && handler.isItemValid(index, stack); }
    @Override public boolean m_8010_(Player player) { return !handler.extractItem(index, 1, true).m_41619_(); }
    @Override public int m_6641_() { return handler.getSlotLimit(index); }
    /**
     * Returns the smaller of the slot limit and the item's max stack size; Forge instead simulates
     * inserting a full stack into the handler.
     */
    @Override public int m_5866_(ItemStack stack) { return Math.min(handler.getSlotLimit(index), stack.m_41741_()); }
}
