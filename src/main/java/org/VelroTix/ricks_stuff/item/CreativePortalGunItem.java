package org.VelroTix.ricks_stuff.item;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.portal.PortalMode;

/**
 * Rick's Creative Portal Gun - a variant that is kept at full charge
 * with a memory card and every upgrade installed.
 */
public class CreativePortalGunItem extends PortalGunItem {

    public CreativePortalGunItem(Properties properties) {
        super(properties);
    }

    /**
     * Initialise creative gun NBT with full charge and default settings.
     */
    public static void initializeCreativeGunNBT(ItemStack stack) {
        // Charge, HasMemoryCard and Upgrades are overwritten on every call, while the other keys
        // are only filled when absent. That keeps the player's mode, scale and safety choices
        // across refills.
        CompoundTag tag = stack.m_41784_();
        
        // Set full charge
        tag.m_128405_("Charge", 100);
        // A GunId of 0 counts as unset. A new id falls in 1..999999 because the upper bound of
        // nextInt is exclusive.
        if (!tag.m_128441_("GunId") || tag.m_128451_("GunId") == 0) {
            tag.m_128405_("GunId", ThreadLocalRandom.current().nextInt(1, 1000000));
        }
        
        // Default mode and scale
        if (!tag.m_128441_("Mode")) {
            // FIFO is the starting mode for a fresh creative gun.
            tag.m_128359_("Mode", PortalMode.FIFO.getName());
        }
        if (!tag.m_128441_("Scale")) {
            tag.m_128350_("Scale", 2.0f);
        }
        if (!tag.m_128441_("AutoClose")) {
            tag.m_128379_("AutoClose", false);
        }
        
        // Initialize safety and air detonation settings
        if (!tag.m_128441_("SafePlacement")) {
            tag.m_128379_("SafePlacement", true);  // Safe by default
        }
        if (!tag.m_128441_("AutoAirDetonate")) {
            tag.m_128379_("AutoAirDetonate", false);  // Off by default
        }
        if (!tag.m_128441_("AirDistance")) {
            tag.m_128405_("AirDistance", 15);  // 15 blocks by default
        }
        
        // Charge bar shown by default
        if (!tag.m_128441_("ChargeBar")) {
            tag.m_128379_("ChargeBar", true);
        }
        
        // Initialize memory card (auto-installed)
        tag.m_128379_("HasMemoryCard", true);
        if (!tag.m_128441_("SavedLocations")) {
            tag.m_128365_("SavedLocations", new ListTag());
        }
        if (!tag.m_128441_("HistoryLocations")) {
            tag.m_128365_("HistoryLocations", new ListTag());
        }
        
        // Initialize active portals list
        if (!tag.m_128441_("ActivePortals")) {
            tag.m_128365_("ActivePortals", new ListTag());
        }
        
        // Install ALL upgrades
        ListTag upgrades = new ListTag();
        // One entry per UpgradeType in declaration order. The list replaces whatever was
        // installed, so removed upgrades come back on the next call.
        for (UpgradeType type : UpgradeType.values()) {
            CompoundTag uTag = new CompoundTag();
            uTag.m_128359_("Id", type.getId());
            upgrades.add(uTag);
        }
        tag.m_128365_("Upgrades", upgrades);
    }

    /**
     * Create a fully charged creative gun ItemStack.
     */
    public static ItemStack createFullGun() {
        // Filling the tag here means a freshly created stack already shows full charge before its
        // first use.
        ItemStack stack = new ItemStack(ModItems.RICK_PORTAL_GUN_CREATIVE.get());
        CreativePortalGunItem.initializeCreativeGunNBT(stack);
        return stack;
    }
    
    /**
     * The tag is refilled before the parent runs, so the shared gun logic always sees Charge 100
     * and every upgrade.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        // Refill the creative NBT, then let the regular gun handle the use
        initializeCreativeGunNBT(stack);
        
        return super.m_7203_(level, player, hand);
    }
    
    /**
     * Only a missing or empty Upgrades list triggers a refill here. Charge drained between uses is
     * restored on the next use instead.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Restore creative NBT when the upgrades are missing
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("Upgrades") || stack.m_41783_().m_128437_("Upgrades", 10).isEmpty()) {
            initializeCreativeGunNBT(stack);
        }
        super.m_6883_(stack, level, entity, slotId, isSelected);
    }
}
