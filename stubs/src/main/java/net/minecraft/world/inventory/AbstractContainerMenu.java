// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and data values, shift-click and pick-up moves, and sync to its client copy.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int f_38840_;
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<Integer> lastData = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    protected void m_38884_(ContainerData data) {
        dataSources.add(data);
        for (int i = 0; i < data.m_6499_(); i++) lastData.add(0);
    }

    // Data value `id` counts across every ContainerData added, in order.
    public void m_7511_(int id, int value) {
        for (ContainerData data : dataSources) {
            if (id < data.m_6499_()) { data.m_8050_(id, value); return; }
            id -= data.m_6499_();
        }
    }

    private int dataValue(int id) {
        for (ContainerData data : dataSources) {
            if (id < data.m_6499_()) return data.m_6413_(id);
            id -= data.m_6499_();
        }
        return 0;
    }

    /**
     * The state id is ignored in this stub, while the game's menu also stores it as the menu's
     * current state.
     */
    public void m_182406_(int slot, int stateId, ItemStack stack) { m_38853_(slot).m_5852_(stack); }

    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        for (int i = 0; i < lastSlots.size(); i++) lastSlots.set(i, ItemStack.f_41583_);
        for (int i = 0; i < lastData.size(); i++) lastData.set(i, Integer.MIN_VALUE);
        m_38946_();
    }

    // Sends each slot and data value that changed since the last call to the synchronizer.
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) {
                lastSlots.set(i, now.m_41777_());
                if (synchronizer != null) synchronizer.m_142589_(this, i, now.m_41777_());
            }
        }
        for (int i = 0; i < lastData.size(); i++) {
            int now = dataValue(i);
            if (lastData.get(i) != now) {
                lastData.set(i, now);
                if (synchronizer != null) synchronizer.m_142144_(this, i, now);
            }
        }
    }

    // A click on a slot: PICKUP takes, places, merges or swaps with the carried stack; QUICK_MOVE shift-clicks.
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = m_38853_(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
            return;
        }
        if (type != ClickType.PICKUP) return;
        ItemStack there = slot.m_7993_();
        if (there.m_41619_()) {
            if (carried.m_41619_() || !slot.m_5857_(carried)) return;
            int n = button == 0 ? carried.m_41613_() : 1;
            slot.m_5852_(carried.m_41620_(Math.min(n, slot.m_5866_(carried))));
        } else if (carried.m_41619_()) {
            if (!slot.m_8010_(player)) return;
            int n = button == 0 ? there.m_41613_() : (there.m_41613_() + 1) / 2;
            carried = slot.m_6201_(n);
            slot.m_142406_(player, carried);
        } else if (ItemStack.m_150942_(there, carried)) {
            if (!slot.m_5857_(carried)) return;
            int room = slot.m_5866_(there) - there.m_41613_();
            int n = Math.min(room, button == 0 ? carried.m_41613_() : 1);
            if (n <= 0) return;
            there.m_41769_(n);
            carried.m_41774_(n);
            slot.m_5852_(there);
        } else if (slot.m_5857_(carried) && slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
            ItemStack taken = there;
            slot.m_5852_(carried);
            carried = taken;
        }
    }

    // Moves the stack into slots [start, end): first onto equal stacks, then into the first empty slot that takes it.
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.m_7993_();
                if (there.m_41619_() || !ItemStack.m_150942_(stack, there)) continue;
                int max = slot.m_5866_(there);
                int n = Math.min(stack.m_41613_(), max - there.m_41613_());
                if (n <= 0) continue;
                there.m_41769_(n);
                stack.m_41774_(n);
                slot.m_5852_(there);
                moved = true;
            }
        }
        if (!stack.m_41619_()) {
            for (int k = 0; k < end - start; k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) continue;
                slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }

    // True while the block at the menu's place is still `block` and the player within 8 blocks of it.
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> {
            if (level.m_8055_(pos).m_60734_() != block) return false;
            double dx = player.m_20185_() - (pos.m_123341_() + 0.5);
            double dy = player.m_20186_() - (pos.m_123342_() + 0.5);
            double dz = player.m_20189_() - (pos.m_123343_() + 0.5);
            return dx * dx + dy * dy + dz * dz <= 64.0;
        }, true);
    }

    // Closing the menu gives the carried stack back to the player (dropped when the inventory is full).
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }
}
