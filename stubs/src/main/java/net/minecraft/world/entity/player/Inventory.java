// Stand-in for Minecraft's Inventory: 36 item slots, 4 armour slots (36-39), the off hand at 40 and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Adding a stack here returns true only once the whole stack is stored, while Minecraft returns
 * true as soon as any part of it was stored.
 */
public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = emptyList(36);
    public final List<ItemStack> f_35975_ = emptyList(4);
    public final List<ItemStack> f_35976_ = emptyList(1);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    private List<ItemStack> part(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_; }
    private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int m_6643_() { return 41; }
    @Override public ItemStack m_8020_(int slot) { return slot < 0 || slot >= 41 ? ItemStack.f_41583_ : part(slot).get(index(slot)); }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < 41) part(slot).set(index(slot), stack); }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    // Merges into matching stacks (selected slot, off hand, then the items), then free item slots; the stack keeps what did not fit.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int[] order = new int[38];
        order[0] = f_35977_;
        order[1] = 40;
        for (int i = 0; i < 36; i++) order[i + 2] = i;
        for (int slot : order) {
            ItemStack held = m_8020_(slot);
            if (held.m_41619_() || !held.m_41753_() || !ItemStack.m_150942_(held, stack)) continue;
            int move = Math.min(stack.m_41613_(), Math.min(held.m_41741_(), m_6893_()) - held.m_41613_());
            if (move > 0) { held.m_41769_(move); stack.m_41774_(move); }
            if (stack.m_41619_()) return true;
        }
        for (int i = 0; i < 36; i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            ItemStack put = stack.m_41777_();
            put.m_41764_(Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_())));
            f_35974_.set(i, put);
            stack.m_41774_(put.m_41613_());
            if (stack.m_41619_()) return true;
        }
        if (f_35978_ != null && f_35978_.m_150110_().f_35937_) { stack.m_41764_(0); return true; }
        return false;
    }

    /** Host: once per player tick, each stack's inventoryTick (slot index within its list, selected for the held hotbar slot). */
    public void hostTick() {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) stack.m_41666_(f_35978_.m_9236_(), f_35978_, i, list == f_35974_ && i == f_35977_);
            }
        }
    }
}
