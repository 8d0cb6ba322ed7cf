// Stand-in for Forge's ItemStackHandler: a list of item slots with insert/extract rules, saved as {Items:[{Slot, id, Count, tag}], Size}.
package net.minecraftforge.items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected List<ItemStack> stacks;

    public ItemStackHandler() { this(1); }
    public ItemStackHandler(int size) { this.stacks = emptyList(size); }

    private static List<ItemStack> emptyList(int size) {
        List<ItemStack> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(ItemStack.f_41583_);
        return list;
    }

    public void setSize(int size) { stacks = emptyList(size); }

    @Override public int getSlots() { return stacks.size(); }

    @Override public ItemStack getStackInSlot(int slot) { check(slot); return stacks.get(slot); }

    @Override public void setStackInSlot(int slot, ItemStack stack) {
        check(slot);
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    // Puts as much of the stack as fits into the slot and returns what is left.
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        if (!isItemValid(slot, stack)) return stack;
        check(slot);
        ItemStack there = stacks.get(slot);
        int room = Math.min(getSlotLimit(slot), stack.m_41741_());
        if (!there.m_41619_()) {
            if (!ItemStack.m_150942_(stack, there)) return stack;
            room -= there.m_41613_();
        }
        if (room <= 0) return stack;
        int n = Math.min(room, stack.m_41613_());
        if (!simulate) {
            // Here the slot always gets a copy of the stack, whereas Forge stores the caller's own
            // stack when all of it fits.
            if (there.m_41619_()) stacks.set(slot, withCount(stack, n));
            else there.m_41769_(n);
            onContentsChanged(slot);
        }
        return n < stack.m_41613_() ? withCount(stack, stack.m_41613_() - n) : ItemStack.f_41583_;
    }

    // Takes up to `amount` (at most a full stack) out of the slot and returns it.
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // This returns empty for any amount of zero or below, whereas Forge returns early only
        // when the amount is exactly zero.
        if (amount <= 0) return ItemStack.f_41583_;
        check(slot);
        ItemStack there = stacks.get(slot);
        if (there.m_41619_()) return ItemStack.f_41583_;
        int n = Math.min(amount, Math.min(there.m_41613_(), there.m_41741_()));
        if (!simulate) {
            stacks.set(slot, n == there.m_41613_() ? ItemStack.f_41583_ : withCount(there, there.m_41613_() - n));
            onContentsChanged(slot);
        }
        // The result is always a copy here, whereas Forge hands back the slot's own stack when the
        // whole stack is taken.
        return withCount(there, n);
    }

    @Override public int getSlotLimit(int slot) { return 64; }

    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).m_41619_()) continue;
            CompoundTag item = new CompoundTag();
            item.m_128405_("Slot", i);
            stacks.get(i).m_41739_(item);
            items.add(item);
        }
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("Items", items);
        nbt.m_128405_("Size", stacks.size());
        return nbt;
    }

    public void deserializeNBT(CompoundTag nbt) {
        setSize(nbt.m_128425_("Size", 3) ? nbt.m_128451_("Size") : stacks.size());
        ListTag items = nbt.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            int slot = item.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.m_41712_(item));
        }
        onLoad();
    }

    protected void onLoad() { }

    protected void onContentsChanged(int slot) { }

    private void check(int slot) {
        if (slot < 0 || slot >= stacks.size()) throw new RuntimeException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
    }

    private static ItemStack withCount(ItemStack stack, int count) {
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(count);
        return copy;
    }
}
