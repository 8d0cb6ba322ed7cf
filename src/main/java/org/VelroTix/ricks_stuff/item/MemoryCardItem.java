/*
 * Reads and writes four NBT entries on a card stack through static helpers, and its tooltip counts
 * the saved and history entries. Each getter returns a fallback when its key is missing or has the
 * wrong type: an empty list, null, or -1. Each setter removes its key for an empty or null list, a
 * null compound or a negative index. As a result, a missing key and an empty value read back the
 * same. The index and the selected location are stored under separate keys, and nothing here keeps
 * the two in step.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Memory card: stores locations the portal gun can save to or load from.
 * Stores data in NBT tags on the ItemStack:
 *  - "SavedLocations": ListTag of saved location CompoundTags
 *  - "HistoryLocations": ListTag of recent location CompoundTags
 *  - "CustomLocationIndex": int index of currently selected custom location (-1 for none)
 *  - "CustomLocation": CompoundTag of currently selected entry
 */
public class MemoryCardItem extends Item {
    public MemoryCardItem(Properties props) { super(props); }

    public static final String TAG_SAVED_LOCATIONS = "SavedLocations";
    public static final String TAG_HISTORY_LOCATIONS = "HistoryLocations";
    public static final String TAG_CUSTOM_LOCATION_INDEX = "CustomLocationIndex";
    public static final String TAG_CUSTOM_LOCATION = "CustomLocation";

    // NBT type ids: 9 = list, 10 = compound
    public static ListTag getSavedLocations(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        // A key that holds something other than a list counts as missing. The fresh empty ListTag
        // is not attached to the stack, so adding to it changes nothing until it is passed to
        // setSavedLocations.
        if (t != null && t.m_128425_(TAG_SAVED_LOCATIONS, 9)) return t.m_128437_(TAG_SAVED_LOCATIONS, 10);
        return new ListTag();
    }

    public static void setSavedLocations(ItemStack stack, ListTag list) {
        // Clearing removes the key instead of storing an empty list. The m_41782_ guard means a
        // stack with no tag is left without one, while the write branch creates the tag when
        // needed.
        if (list == null || list.isEmpty()) {
            if (stack.m_41782_()) stack.m_41783_().m_128473_(TAG_SAVED_LOCATIONS);
        } else {
            stack.m_41784_().m_128365_(TAG_SAVED_LOCATIONS, list);
        }
    }

    public static ListTag getHistoryLocations(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        if (t != null && t.m_128425_(TAG_HISTORY_LOCATIONS, 9)) return t.m_128437_(TAG_HISTORY_LOCATIONS, 10);
        return new ListTag();
    }

    public static void setHistoryLocations(ItemStack stack, ListTag list) {
        if (list == null || list.isEmpty()) {
            if (stack.m_41782_()) stack.m_41783_().m_128473_(TAG_HISTORY_LOCATIONS);
        } else {
            stack.m_41784_().m_128365_(TAG_HISTORY_LOCATIONS, list);
        }
    }

    public static CompoundTag getCustomLocation(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        // Callers must handle null, which comes back both when the key is absent and when it holds
        // a non-compound value.
        if (t != null && t.m_128425_(TAG_CUSTOM_LOCATION, 10)) return t.m_128469_(TAG_CUSTOM_LOCATION);
        return null;
    }

    public static void setCustomLocation(ItemStack stack, @Nullable CompoundTag loc) {
        if (loc == null) {
            if (stack.m_41782_()) stack.m_41783_().m_128473_(TAG_CUSTOM_LOCATION);
        } else {
            stack.m_41784_().m_128365_(TAG_CUSTOM_LOCATION, loc);
        }
    }

    public static int getCustomLocationIndex(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        // Only the key's presence is checked here, not its type. -1 is the "none selected"
        // sentinel.
        if (t != null && t.m_128441_(TAG_CUSTOM_LOCATION_INDEX)) return t.m_128451_(TAG_CUSTOM_LOCATION_INDEX);
        return -1;
    }

    public static void setCustomLocationIndex(ItemStack stack, int index) {
        // Any negative value clears the key, so setCustomLocationIndex(stack, -1) followed by the
        // getter returns -1 again.
        if (index < 0) {
            if (stack.m_41782_()) stack.m_41783_().m_128473_(TAG_CUSTOM_LOCATION_INDEX);
        } else {
            stack.m_41784_().m_128405_(TAG_CUSTOM_LOCATION_INDEX, index);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        ListTag list = getSavedLocations(stack);
        ListTag history = getHistoryLocations(stack);
        int savedCount = list.size();
        int historyCount = history.size();
        
        // The "empty" line appears only when both counts are zero. For example, 3 saved and 0
        // history shows just the locations line. The hint on the following lines is always
        // appended.
        if (savedCount == 0 && historyCount == 0) {
            tooltip.add(Component.m_237115_("tooltip.ricks_stuff.memory_card.empty").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            if (savedCount > 0) {
                tooltip.add(Component.m_237110_("tooltip.ricks_stuff.memory_card.locations", savedCount)
                        .m_130940_(ChatFormatting.AQUA));
            }
            if (historyCount > 0) {
                tooltip.add(Component.m_237110_("tooltip.ricks_stuff.memory_card.history", historyCount)
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
        tooltip.add(Component.m_237115_("tooltip.ricks_stuff.memory_card.hint")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
