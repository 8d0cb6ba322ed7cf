/*
 * Stores all of a portal gun's state in the stack's NBT and fires portal projectiles configured
 * from it. Static getters read the tag without creating it and fall back to defaults, while
 * setters create the tag and clamp values; initializeGunNBT fills any missing keys at the start of
 * each right-click. The use handler goes through a fixed order: memory card insertion, expansion
 * card insertion, the shift-click config menu, detonating an in-flight projectile, and finally
 * charging and firing a new projectile. Memory-card data and upgrade cards move between the gun's
 * tag and separate card stacks. An inventory tick hands back upgrades above the configured limit,
 * and the tooltip and client arm pose show the same state.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.S2COpenGunMenuPacket;
import org.VelroTix.ricks_stuff.portal.PortalManager;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.jetbrains.annotations.Nullable;

/**
 * Main portal gun item with full configuration support.
 */
public class PortalGunItem extends Item {

    // NBT keys for all settings
    public static final String TAG_CHARGE = "Charge";
    /**
     * An int in 1..999999 assigned by initializeGunNBT and copied onto every projectile this gun
     * fires; getGunId returns 0 when the key is absent.
     */
    public static final String TAG_GUN_ID = "GunId";
    public static final String TAG_MODE = "Mode";
    public static final String TAG_SCALE = "Scale";
    public static final String TAG_AUTO_CLOSE = "AutoClose";
    public static final String TAG_SAFE_PLACEMENT = "SafePlacement";
    public static final String TAG_CHARGE_BAR = "ChargeBar";
    public static final String TAG_AUTO_AIR_DETONATE = "AutoAirDetonate";
    public static final String TAG_AIR_DISTANCE = "AirDistance";
    /**
     * Both location lists hold compound entries. The getters read them only while the memory-card
     * flag is set, and while ejected they travel on the card item.
     */
    public static final String TAG_SAVED_LOCATIONS = "SavedLocations";
    public static final String TAG_HISTORY_LOCATIONS = "HistoryLocations";
    public static final String TAG_CUSTOM_LOCATION_INDEX = "CustomLocationIndex";
    public static final String TAG_CUSTOM_LOCATION = "CustomLocation";
    /**
     * Each entry is a compound holding a single UUID under the key "UUID".
     */
    public static final String TAG_ACTIVE_PORTALS = "ActivePortals"; // List of UUIDs currently on field
    public static final String TAG_HAS_MEMORY_CARD = "HasMemoryCard";
    /**
     * Normally a list of compounds each with an "Id" string; getUpgrades also accepts a plain list
     * of id strings.
     */
    public static final String TAG_UPGRADES = "Upgrades";

    // Use config value for max upgrades
    public static int getMaxUpgrades() {
        // Read from Config on every call, so a changed limit applies at once; trimExcessUpgrades
        // returns cards when a gun holds more than this.
        return Config.maxExpansionCards;
    }

    public PortalGunItem(Properties properties) {
        super(properties);
    }

    /**
     * Get the portal color for this gun. Override in subclasses for different portal colors.
     * Default is 0.
     */
    public int getColor() {
        return 0;
    }

    /**
     * Initialize NBT data for a new gun.
     */
    public static void initializeGunNBT(ItemStack stack) {
        // Creates the tag if needed, then writes only keys that are absent, so settings already on
        // the stack survive; use calls this on each right-click and unplugTube calls it after
        // copying a tag.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_CHARGE)) {
            tag.m_128405_(TAG_CHARGE, 100);
        }
        // A stored id of 0 also counts as unset; nextInt excludes its upper bound, so ids fall in
        // 1..999999.
        if (!tag.m_128441_(TAG_GUN_ID) || tag.m_128451_(TAG_GUN_ID) == 0) {
             // Generate random ID if not set
             tag.m_128405_(TAG_GUN_ID, ThreadLocalRandom.current().nextInt(1, 1000000));
        }
        if (!tag.m_128441_(TAG_MODE)) {
            tag.m_128359_(TAG_MODE, PortalMode.FIFO.getName());
        }
        if (!tag.m_128441_(TAG_SCALE)) {
            // Same value as the getScale fallback and the setScale upper bound.
            tag.m_128350_(TAG_SCALE, 2.0f);  // Default to max
        }
        if (!tag.m_128441_(TAG_AUTO_CLOSE)) {
            tag.m_128379_(TAG_AUTO_CLOSE, false);
        }
        if (!tag.m_128441_(TAG_SAFE_PLACEMENT)) {
            tag.m_128379_(TAG_SAFE_PLACEMENT, true);
        }
        if (!tag.m_128441_(TAG_AUTO_AIR_DETONATE)) {
            tag.m_128379_(TAG_AUTO_AIR_DETONATE, false);
        }
        if (!tag.m_128441_(TAG_AIR_DISTANCE)) {
            tag.m_128405_(TAG_AIR_DISTANCE, 15);
        }
        if (!tag.m_128441_(TAG_CHARGE_BAR)) {
            tag.m_128379_(TAG_CHARGE_BAR, true);
        }
        // NBT type 9 is a list and 10 a compound; a non-empty saved or history list is taken as a
        // sign of an installed card, the same inference hasMemoryCard makes lazily.
        if (!tag.m_128441_(TAG_HAS_MEMORY_CARD)) {
            // If it has locations, assume it has a card
            if ((tag.m_128425_(TAG_SAVED_LOCATIONS, 9) && !tag.m_128437_(TAG_SAVED_LOCATIONS, 10).isEmpty())
                || (tag.m_128425_(TAG_HISTORY_LOCATIONS, 9) && !tag.m_128437_(TAG_HISTORY_LOCATIONS, 10).isEmpty())) {
                tag.m_128379_(TAG_HAS_MEMORY_CARD, true);
            } else {
                tag.m_128379_(TAG_HAS_MEMORY_CARD, false);
            }
        }
        if (!tag.m_128441_(TAG_ACTIVE_PORTALS)) {
            tag.m_128365_(TAG_ACTIVE_PORTALS, new ListTag());
        }
        if (!tag.m_128441_(TAG_UPGRADES)) {
            tag.m_128365_(TAG_UPGRADES, new ListTag());
        }
    }

    // ==================== CHARGE METHODS ====================

    public static int getCharge(ItemStack stack) {
        // Reads without creating a tag, so an untouched stack reports full charge of 100.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_CHARGE)) {
            return tag.m_128451_(TAG_CHARGE);
        }
        return 100;
    }

    public static void setCharge(ItemStack stack, int charge) {
        // Clamped to 0..100, e.g. 130 stores 100 and -1 stores 0.
        stack.m_41784_().m_128405_(TAG_CHARGE, Math.max(0, Math.min(100, charge)));
    }

    public static void consumeCharge(ItemStack stack, int amount) {
        int current = getCharge(stack);
        // Clamping in setCharge floors the result, e.g. charge 1 minus cost 2 stores 0.
        setCharge(stack, current - amount);
    }

    public static int getGunId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_GUN_ID)) {
            return tag.m_128451_(TAG_GUN_ID);
        }
        return 0;
    }


    // ==================== MODE METHODS ====================

    public static PortalMode getMode(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_MODE)) {
            // Text stored under Mode is turned back into a PortalMode by PortalMode.fromString.
            return PortalMode.fromString(tag.m_128461_(TAG_MODE));
        }
        return PortalMode.FIFO;
    }

    public static void setMode(ItemStack stack, PortalMode mode) {
        stack.m_41784_().m_128359_(TAG_MODE, mode.getName());
    }

    // ==================== SCALE METHODS ====================

    public static float getScale(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_SCALE)) {
            return tag.m_128457_(TAG_SCALE);
        }
        return 2.0f;  // Default to max
    }

    public static void setScale(ItemStack stack, float scale) {
        // Clamped to 0.25..2.0, e.g. 3.0 stores 2.0 and 0.1 stores 0.25.
        stack.m_41784_().m_128350_(TAG_SCALE, Math.max(0.25f, Math.min(2.0f, scale)));
    }

    // ==================== AUTO-CLOSE METHODS ====================

    public static boolean isAutoClose(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing key reads as false, so auto-close is off until set.
        return tag != null && tag.m_128471_(TAG_AUTO_CLOSE);
    }

    public static void setAutoClose(ItemStack stack, boolean autoClose) {
        stack.m_41784_().m_128379_(TAG_AUTO_CLOSE, autoClose);
    }

    // ==================== SAFE-PLACEMENT METHODS ====================

    public static boolean isSafePlacement(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Default is TRUE if not set
        return tag == null || !tag.m_128441_(TAG_SAFE_PLACEMENT) || tag.m_128471_(TAG_SAFE_PLACEMENT);
    }

    public static void setSafePlacement(ItemStack stack, boolean safe) {
        stack.m_41784_().m_128379_(TAG_SAFE_PLACEMENT, safe);
    }

    // ==================== AUTO AIR-DETONATE METHODS ====================

    public static boolean isAutoAirDetonate(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing key reads as false, so air detonation is off until set.
        return tag != null && tag.m_128471_(TAG_AUTO_AIR_DETONATE);
    }

    public static void setAutoAirDetonate(ItemStack stack, boolean auto) {
        stack.m_41784_().m_128379_(TAG_AUTO_AIR_DETONATE, auto);
    }

    public static int getAirDistance(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_AIR_DISTANCE)) {
            return tag.m_128451_(TAG_AIR_DISTANCE);
        }
        return 15;
    }

    public static void setAirDistance(ItemStack stack, int distance) {
        // Clamped to 1..500, e.g. 0 stores 1 and 800 stores 500.
        stack.m_41784_().m_128405_(TAG_AIR_DISTANCE, Math.max(1, Math.min(500, distance)));
    }

    // ==================== CHARGE BAR METHODS ====================

    public static boolean isChargeBar(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Default is TRUE if not set
        return tag == null || !tag.m_128441_(TAG_CHARGE_BAR) || tag.m_128471_(TAG_CHARGE_BAR);
    }

    public static void setChargeBar(ItemStack stack, boolean chargeBar) {
        stack.m_41784_().m_128379_(TAG_CHARGE_BAR, chargeBar);
    }

    // ==================== MEMORY CARD (LOCATIONS) METHODS ====================

    public static boolean hasMemoryCard(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;  // Safety check
        
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;  // No NBT = no memory card
        
        // This getter can write: when the flag is absent it infers it from the two location lists
        // and stores the answer, so later calls read the flag directly.
        if (!tag.m_128441_(TAG_HAS_MEMORY_CARD)) {
            // Lazy check based on stored locations
             if ((tag.m_128425_(TAG_SAVED_LOCATIONS, 9) && !tag.m_128437_(TAG_SAVED_LOCATIONS, 10).isEmpty())
                || (tag.m_128425_(TAG_HISTORY_LOCATIONS, 9) && !tag.m_128437_(TAG_HISTORY_LOCATIONS, 10).isEmpty())) {
                tag.m_128379_(TAG_HAS_MEMORY_CARD, true);
                return true;
            }
            tag.m_128379_(TAG_HAS_MEMORY_CARD, false);
            return false;
        }
        return tag.m_128471_(TAG_HAS_MEMORY_CARD);
    }

    public static void setHasMemoryCard(ItemStack stack, boolean hasCard) {
        stack.m_41784_().m_128379_(TAG_HAS_MEMORY_CARD, hasCard);
    }

    /**
     * Inserts a memory card into the gun. Migrates data from card to gun.
     */
    public static boolean insertMemoryCard(ItemStack gunStack, ItemStack cardStack) {
        // Refused when either stack is empty or the gun already has a card, so an installed card's
        // data is never overwritten by another card.
        if (gunStack.m_41619_() || cardStack.m_41619_() || hasMemoryCard(gunStack)) return false;
        
        CompoundTag gunTag = gunStack.m_41784_();
        // The flag is set even when the card has no tag, which gives an installed card with no
        // locations.
        gunTag.m_128379_(TAG_HAS_MEMORY_CARD, true);
        
        CompoundTag cardTag = cardStack.m_41783_();
        if (cardTag != null) {
            // Migrate SavedLocations
            if (cardTag.m_128425_(TAG_SAVED_LOCATIONS, 9)) {
                // Copies are stored, so the gun's lists stay independent of the card stack that
                // the caller then shrinks.
                gunTag.m_128365_(TAG_SAVED_LOCATIONS, cardTag.m_128437_(TAG_SAVED_LOCATIONS, 10).m_6426_());
            }
            // Migrate HistoryLocations
            if (cardTag.m_128425_(TAG_HISTORY_LOCATIONS, 9)) {
                gunTag.m_128365_(TAG_HISTORY_LOCATIONS, cardTag.m_128437_(TAG_HISTORY_LOCATIONS, 10).m_6426_());
            }
            // Migrate CustomLocation
            if (cardTag.m_128425_(TAG_CUSTOM_LOCATION, 10)) {
                gunTag.m_128365_(TAG_CUSTOM_LOCATION, cardTag.m_128469_(TAG_CUSTOM_LOCATION).m_6426_());
            }
            // Migrate CustomLocationIndex
             if (cardTag.m_128441_(TAG_CUSTOM_LOCATION_INDEX)) {
                gunTag.m_128405_(TAG_CUSTOM_LOCATION_INDEX, cardTag.m_128451_(TAG_CUSTOM_LOCATION_INDEX));
            }
        }
        
        return true;
    }

    /**
     * Ejects memory card from gun. Migrates data from gun to card.
     */
    public static ItemStack ejectMemoryCard(ItemStack gunStack, @Nullable Player player) {
        // Returns the empty stack when there is no card to eject.
        if (gunStack.m_41619_() || !hasMemoryCard(gunStack)) return ItemStack.f_41583_;
        
        ItemStack cardStack = new ItemStack(ModItems.MEMORY_CARD.get());
        CompoundTag gunTag = gunStack.m_41784_();
        
        // Migrate SavedLocations -> Card
        if (gunTag.m_128425_(TAG_SAVED_LOCATIONS, 9)) {
            // Each key is copied onto the card and then removed from the gun, so the location data
            // ends up on only one of the two stacks.
            cardStack.m_41784_().m_128365_(TAG_SAVED_LOCATIONS, gunTag.m_128437_(TAG_SAVED_LOCATIONS, 10).m_6426_());
            gunTag.m_128473_(TAG_SAVED_LOCATIONS);
        }
        // Migrate HistoryLocations -> Card
        if (gunTag.m_128425_(TAG_HISTORY_LOCATIONS, 9)) {
            cardStack.m_41784_().m_128365_(TAG_HISTORY_LOCATIONS, gunTag.m_128437_(TAG_HISTORY_LOCATIONS, 10).m_6426_());
            gunTag.m_128473_(TAG_HISTORY_LOCATIONS);
        }
        // Migrate CustomLocation -> Card
        if (gunTag.m_128425_(TAG_CUSTOM_LOCATION, 10)) {
            cardStack.m_41784_().m_128365_(TAG_CUSTOM_LOCATION, gunTag.m_128469_(TAG_CUSTOM_LOCATION).m_6426_());
            gunTag.m_128473_(TAG_CUSTOM_LOCATION);
        }
        // Migrate CustomLocationIndex -> Card
        if (gunTag.m_128441_(TAG_CUSTOM_LOCATION_INDEX)) {
            cardStack.m_41784_().m_128405_(TAG_CUSTOM_LOCATION_INDEX, gunTag.m_128451_(TAG_CUSTOM_LOCATION_INDEX));
            gunTag.m_128473_(TAG_CUSTOM_LOCATION_INDEX);
        }
        
        // Update Gun Flag
        gunTag.m_128379_(TAG_HAS_MEMORY_CARD, false);
        
        // Give card to player
        if (player != null) {
            // The card goes into the inventory if possible; if the add reports failure it is
            // dropped at the player instead.
            if (!player.m_150109_().m_36054_(cardStack)) {
                player.m_36176_(cardStack, false);
            }
            player.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.2f);
        }
        
        // The returned stack is the same object handed to the player; with a null player only the
        // caller receives it.
        return cardStack; // Return the card so caller can handle it if needed
    }

    // ==================== EXPANSION CARD (UPGRADES) METHODS ====================

    public static List<UpgradeType> getUpgrades(@Nullable CompoundTag tag) {
        List<UpgradeType> list = new ArrayList<>();
        // A missing key, or one that is not a list, gives an empty result.
        if (tag == null || !tag.m_128425_(TAG_UPGRADES, 9)) return list;
        
        // Entries without "Id" or with ids fromId rejects are skipped, and each type is kept once
        // in first-seen order.
        ListTag listTag = tag.m_128437_(TAG_UPGRADES, 10); // 10 = CompoundTag
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag entry = listTag.m_128728_(i);
            if (entry.m_128441_("Id")) {
                UpgradeType ut = UpgradeType.fromId(entry.m_128461_("Id"));
                if (ut != null && !list.contains(ut)) {
                    list.add(ut);
                }
            }
        }
        // Fallback for data stored as a list of strings
        if (list.isEmpty()) {
            // Reading a string list as compounds yields an empty list, so this second read with
            // type 8 picks up upgrades stored as plain id strings.
            ListTag strList = tag.m_128437_(TAG_UPGRADES, 8); // 8 = StringTag
            for (int i = 0; i < strList.size(); i++) {
                UpgradeType ut = UpgradeType.fromId(strList.m_128778_(i));
                if (ut != null && !list.contains(ut)) {
                    list.add(ut);
                }
            }
        }
        return list;
    }

    public static List<UpgradeType> getUpgrades(ItemStack stack) {
        // A stack without a tag has no upgrades, and reading here does not create one.
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) return new ArrayList<>();
        return getUpgrades(stack.m_41783_());
    }

    public static boolean hasUpgrade(ItemStack stack, UpgradeType type) {
        if (type == null) return false;
        return getUpgrades(stack).contains(type);
    }

    public static boolean hasUpgrade(@Nullable CompoundTag tag, @Nullable UpgradeType type) {
        if (tag == null || type == null) return false;
        return getUpgrades(tag).contains(type);
    }

    public static boolean canInstallUpgrade(ItemStack stack, UpgradeType type) {
        if (stack == null || stack.m_41619_() || type == null) return false;
        List<UpgradeType> upgrades = getUpgrades(stack);
        // True only below the config limit and for a type not yet installed, e.g. a limit of 3
        // with two other types installed allows a third distinct type.
        return upgrades.size() < getMaxUpgrades() && !upgrades.contains(type);
    }

    public static boolean installUpgrade(@Nullable CompoundTag tag, UpgradeType type) {
        if (tag == null || type == null) return false;
        List<UpgradeType> upgrades = getUpgrades(tag);
        // Repeats the checks of canInstallUpgrade for callers that pass a tag directly.
        if (upgrades.size() >= getMaxUpgrades() || upgrades.contains(type)) return false;
        
        ListTag listTag;
        if (tag.m_128425_(TAG_UPGRADES, 9)) {
            listTag = tag.m_128437_(TAG_UPGRADES, 10);
        } else {
            listTag = new ListTag();
        }
        // Upgrades read from the string-list fallback are carried over as entries
        if (listTag.isEmpty()) {
            for (UpgradeType ut : upgrades) {
                CompoundTag old = new CompoundTag();
                old.m_128359_("Id", ut.getId());
                listTag.add(old);
            }
        }

        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Id", type.getId());
        listTag.add(entry);
        tag.m_128365_(TAG_UPGRADES, listTag);
        return true;
    }

    public static boolean installUpgrade(ItemStack stack, UpgradeType type) {
        if (!canInstallUpgrade(stack, type)) return false;
        // The tag is created only after the checks pass, so a refused install leaves a tagless
        // stack without a tag.
        return installUpgrade(stack.m_41784_(), type);
    }

    public static UpgradeType ejectUpgrade(@Nullable CompoundTag tag, int slotIndex) {
        if (tag == null) return null;
        
        // The slot index refers to the deduplicated list from getUpgrades, not to raw positions in
        // the NBT list.
        List<UpgradeType> upgrades = getUpgrades(tag);
        if (slotIndex < 0 || slotIndex >= upgrades.size()) return null;
        
        UpgradeType removedType = upgrades.remove(slotIndex);
        
        // Rebuild list
        ListTag listTag = new ListTag();
        for (UpgradeType ut : upgrades) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Id", ut.getId());
            listTag.add(entry);
        }
        tag.m_128365_(TAG_UPGRADES, listTag);
        return removedType;
    }

    public static ItemStack ejectUpgrade(ItemStack stack, int slotIndex, @Nullable Player player) {
        if (stack == null || stack.m_41619_()) return ItemStack.f_41583_;
        
        List<UpgradeType> upgrades = getUpgrades(stack);
        
        // An index outside the list returns the empty stack without touching NBT.
        if (slotIndex < 0 || slotIndex >= upgrades.size()) return ItemStack.f_41583_;
        
        // Remove
        UpgradeType removedType = upgrades.remove(slotIndex);
        
        // Update NBT
        CompoundTag tag = stack.m_41784_();
        ListTag listTag = new ListTag();
        for (UpgradeType ut : upgrades) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Id", ut.getId());
            listTag.add(entry);
        }
        tag.m_128365_(TAG_UPGRADES, listTag);
        
        // Create Card
        ItemStack cardStack = new ItemStack(removedType.getItem());
        
        if (player != null) {
            if (!player.m_150109_().m_36054_(cardStack)) {
                player.m_36176_(cardStack, false);
            }
            // Sound only plays when a player is passed; trimExcessUpgrades passes null and hands
            // the card out itself.
            player.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.2f);
        }
        
        return cardStack;
    }
    
    /**
     * Attempts to install an upgrade from a card stack.
     */
    public static boolean installUpgradeFromStack(ItemStack gunStack, ItemStack cardStack) {
        if (gunStack.m_41619_() || cardStack.m_41619_()) return false;
        
        // fromStack decides which items count as upgrade cards; null leaves both stacks unchanged.
        UpgradeType type = UpgradeType.fromStack(cardStack);
        if (type == null) return false;
        
        return installUpgrade(gunStack, type);
    }

    // ==================== SAVED LOCATIONS METHODS ====================

    public static ListTag getSavedLocations(ItemStack stack) {
        // Without the card flag the list reads as empty, even if the key is still in NBT.
        if (!hasMemoryCard(stack)) return new ListTag();
        
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(TAG_SAVED_LOCATIONS, 9)) {
            // Returns the list held by the tag, so callers that change it then store it back under
            // the same key.
            return tag.m_128437_(TAG_SAVED_LOCATIONS, 10);
        }
        return new ListTag();
    }

    public static void addSavedLocation(ItemStack stack, CompoundTag locationData) {
        if (!hasMemoryCard(stack)) return;

        ListTag list = getSavedLocations(stack);
        // Capped at 30 entries; a 31st save is ignored without any signal to the caller.
        if (list.size() < 30) { // Limit: 30
            list.add(locationData);
            stack.m_41784_().m_128365_(TAG_SAVED_LOCATIONS, list);
        }
    }

    public static void addSavedLocation(ItemStack stack, String name, double x, double y, double z, String dimension) {
        if (!hasMemoryCard(stack)) return;

        // Builds the entry with Name, X, Y, Z and Dimension keys and then goes through the capped
        // add above, which also checks the card flag.
        CompoundTag loc = new CompoundTag();
        loc.m_128359_("Name", name);
        loc.m_128347_("X", x);
        loc.m_128347_("Y", y);
        loc.m_128347_("Z", z);
        loc.m_128359_("Dimension", dimension);
        addSavedLocation(stack, loc);
    }

    public static void removeSavedLocation(ItemStack stack, int index) {
        if (!hasMemoryCard(stack)) return;

        ListTag list = getSavedLocations(stack);
        // An index outside the list is ignored.
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            stack.m_41784_().m_128365_(TAG_SAVED_LOCATIONS, list);
        }
    }

    // ==================== HISTORY LOCATIONS METHODS ====================

    public static ListTag getHistoryLocations(ItemStack stack) {
        if (!hasMemoryCard(stack)) return new ListTag();
        
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(TAG_HISTORY_LOCATIONS, 9)) {
            return tag.m_128437_(TAG_HISTORY_LOCATIONS, 10);
        }
        return new ListTag();
    }

    public static void addHistoryLocation(ItemStack stack, CompoundTag locationData) {
        if (!hasMemoryCard(stack)) return;

        ListTag list = getHistoryLocations(stack);
        // Keeps the newest 30: with 30 entries the first is removed before appending, so the size
        // stays 30.
        if (list.size() >= 30) {
            list.remove(0); // Remove oldest (FIFO) limit: 30
        }
        list.add(locationData);
        stack.m_41784_().m_128365_(TAG_HISTORY_LOCATIONS, list);
    }

    // ==================== CUSTOM LOCATION METHODS ====================

    public static int getCustomLocationIndex(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_CUSTOM_LOCATION_INDEX)) {
            return tag.m_128451_(TAG_CUSTOM_LOCATION_INDEX);
        }
        // -1 means no saved location is selected.
        return -1;
    }

    public static void setCustomLocationIndex(ItemStack stack, int index) {
        // A negative index removes the key instead of storing it, so the getter returns -1 again;
        // a stack without a tag is left alone.
        if (index >= 0) {
            stack.m_41784_().m_128405_(TAG_CUSTOM_LOCATION_INDEX, index);
        } else if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(TAG_CUSTOM_LOCATION_INDEX);
        }
    }

    public static CompoundTag getCustomLocation(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_CUSTOM_LOCATION)) {
            return tag.m_128469_(TAG_CUSTOM_LOCATION);
        }
        // Null when absent; use passes this value to the projectile in CUSTOM mode.
        return null;
    }

    public static void setCustomLocation(ItemStack stack, CompoundTag locationData) {
        // Passing null clears the key rather than storing anything.
        if (locationData != null) {
            stack.m_41784_().m_128365_(TAG_CUSTOM_LOCATION, locationData);
        } else if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(TAG_CUSTOM_LOCATION);
        }
    }

    // ==================== ACTIVE PORTALS METHODS ====================

    public static List<UUID> getActivePortals(ItemStack stack) {
        List<UUID> result = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_ACTIVE_PORTALS)) {
            ListTag list = tag.m_128437_(TAG_ACTIVE_PORTALS, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                // Entries without a UUID value are skipped.
                if (entry.m_128403_("UUID")) {
                    result.add(entry.m_128342_("UUID"));
                }
            }
        }
        return result;
    }

    public static void setActivePortals(ItemStack stack, List<?> portals) {
        // Replaces the whole list; a null argument stores an empty list, and elements that are not
        // UUIDs are dropped.
        ListTag list = new ListTag();
        if (portals != null) {
            for (Object obj : portals) {
                UUID uuid = null;
                if (obj instanceof UUID) {
                    uuid = (UUID) obj;
                }
                // Entries that are not UUIDs are skipped
                if (uuid != null) {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128362_("UUID", uuid);
                    list.add(entry);
                }
            }
        }
        stack.m_41784_().m_128365_(TAG_ACTIVE_PORTALS, list);
    }

    public static void addActivePortal(ItemStack stack, UUID portalUUID) {
        // getList yields an empty list when the key is absent, so the first add creates it;
        // duplicates are not checked.
        ListTag list = stack.m_41784_().m_128437_(TAG_ACTIVE_PORTALS, 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128362_("UUID", portalUUID);
        list.add(entry);
        stack.m_41784_().m_128365_(TAG_ACTIVE_PORTALS, list);
    }

    public static void removeActivePortal(ItemStack stack, UUID portalUUID) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_ACTIVE_PORTALS)) {
            ListTag list = tag.m_128437_(TAG_ACTIVE_PORTALS, 10);
            // Scans from the end and stops at the first match, so when a UUID was added twice only
            // its last copy is removed.
            for (int i = list.size() - 1; i >= 0; i--) {
                CompoundTag entry = list.m_128728_(i);
                if (entry.m_128403_("UUID") && entry.m_128342_("UUID").equals(portalUUID)) {
                    list.remove(i);
                    break; // Assuming unique
                }
            }
            tag.m_128365_(TAG_ACTIVE_PORTALS, list);
        }
    }

    public static void clearActivePortals(ItemStack stack) {
        // Overwrites the list with an empty one, creating the tag if needed.
        stack.m_41784_().m_128365_(TAG_ACTIVE_PORTALS, new ListTag());
    }

    // ==================== USAGE ====================

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Defaults are filled before any branch, so every getter below sees a complete set of
        // settings.
        ItemStack stack = player.m_21120_(hand);
        initializeGunNBT(stack);

        // Insert memory card held in the other hand
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherHandStack = player.m_21120_(otherHand);
        
        if (!otherHandStack.m_41619_() && otherHandStack.m_150930_(ModItems.MEMORY_CARD.get())) {
            if (!hasMemoryCard(stack)) {
                // When the gun already has a card or the insert fails, control falls through to
                // the expansion-card check and then the usual actions.
                if (insertMemoryCard(stack, otherHandStack)) {
                    // Consume card
                    if (!player.m_150110_().f_35937_) {
                        // Players with instabuild ability, i.e. creative, keep the card.
                        otherHandStack.m_41774_(1);
                    }
                    player.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.4f);
                    // A 10-tick cooldown follows each successful insert.
                    player.m_36335_().m_41524_(this, 10);
                    return InteractionResultHolder.m_19092_(stack, level.m_5776_());
                }
            }
        }

        // Insert Expansion Card
        if (!otherHandStack.m_41619_() && otherHandStack.m_41720_() instanceof ExpansionCardItem cardItem) {
            UpgradeType type = cardItem.getUpgradeType();
            // A full gun or an already installed type plays the empty sound and fails; the card
            // stays in hand.
            if (!canInstallUpgrade(stack, type)) {
                // Full or already installed
                player.m_5496_(ModSounds.GUN_EMPTY.get(), 1.0f, 1.0f);
                return InteractionResultHolder.m_19100_(stack);
            }
            
            if (installUpgrade(stack, type)) {
                 if (!player.m_150110_().f_35937_) {
                    otherHandStack.m_41774_(1);
                }
                player.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.4f);
                player.m_36335_().m_41524_(this, 10);
                return InteractionResultHolder.m_19092_(stack, level.m_5776_());
            }
        }

        // Shift + Right-click: Open config GUI (works even with active portal)
        if (player.m_6144_()) {
            // Only the server sends the packet; it carries the gun's whole tag, its inventory slot
            // and a config flag for the client menu.
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                // Determine player inventory slot ID
                int slotIndex;
                if (hand == InteractionHand.MAIN_HAND) {
                    // The selected hotbar slot, 0 to 8, for the main hand.
                    slotIndex = player.m_150109_().f_35977_;
                } else {
                    slotIndex = 40; // Offhand slot index
                }
                
                // Send GUI open packet to client
                ModMessages.sendToPlayer(
                    new S2COpenGunMenuPacket(stack.m_41784_(), slotIndex, Config.allowPlayerTargeting), 
                    serverPlayer
                );
            }
            
            // Play UI open sound
            player.m_5496_(ModSounds.MENU_OPEN.get(), 1.0f, 1.0f);
            
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        // If player has active portal projectile, try to spawn air-detonate portal (Right-Click works in air)
        if (PortalManager.hasActiveProjectile(player)) {
            // While this player has an active projectile, right-click spawns a portal at its
            // current position facing the player's yaw instead of firing; this branch comes before
            // the cooldown and charge checks, so it costs no charge.
            if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
                PortalProjectileEntity activeProj = PortalManager.getActiveProjectile(player);
                // A dead or removed projectile spawns nothing, but the click still ends here with
                // a cooldown.
                if (activeProj != null && activeProj.m_6084_() && !activeProj.m_213877_()) {
                    Vec3 pos = activeProj.m_20182_();
                    float yaw = player.m_146908_();
                    PortalManager.handleAirPortalSpawn(serverLevel, pos, yaw, activeProj); 
                }
            }
            // A 6-tick cooldown after an air-detonate click.
            player.m_36335_().m_41524_(this, 6);
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        // Check cooldown
        if (player.m_36335_().m_41519_(this)) {
            // The 3-tick cooldown set at the end of a shot blocks the next shot here.
            return InteractionResultHolder.m_19098_(stack);
        }

        // Check charge
        int currentCharge = getCharge(stack);
        // Flux Optimizer halves the cost per shot
        int chargeCost = hasUpgrade(stack, UpgradeType.FLUX_OPTIMIZER) ? 1 : 2;

        // Creative players fire even at zero charge and are never charged below.
        if (currentCharge < chargeCost && !player.m_150110_().f_35937_) {
            player.m_5496_(ModSounds.GUN_EMPTY.get(), 1.0f, 1.0f);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Consume charge (unless creative)
        if (!player.m_150110_().f_35937_) {
            consumeCharge(stack, chargeCost);
        }

        // Play fire sound
        player.m_5496_(ModSounds.GUN_FIRE.get(), 1.0f, 1.0f);

        // Spawn projectile (server side)
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            // Muzzle speed in blocks per tick, applied to the unit look vector.
            float velocity = 3.2f;

            // --- Velocity Calculation ---
            Vec3 look = player.m_20154_(); // Aim direction
            Vec3 playerVel = player.m_20184_(); // Player momentum

            // Spawn at muzzle
            double spawnX = player.m_20185_() + look.f_82479_ * 0.75;
            double spawnY = player.m_20188_() - 0.15 + look.f_82480_ * 0.75;
            double spawnZ = player.m_20189_() + look.f_82481_ * 0.75;

            PortalProjectileEntity projectile = new PortalProjectileEntity(serverLevel, player);
            projectile.m_6034_(spawnX, spawnY, spawnZ);
            // Each setting is copied at fire time, so later changes to the gun do not affect a
            // projectile already in flight.
            projectile.setColor(getColor());
            projectile.setPortalScale(getScale(stack));
            projectile.setGunId(getGunId(stack));
            projectile.setGunMode(getMode(stack).getName());
            projectile.setAutoClose(isAutoClose(stack));
            projectile.setAutoAirDetonate(isAutoAirDetonate(stack));
            projectile.setAirDistance(getAirDistance(stack));
            projectile.setHazardShield(hasUpgrade(stack, UpgradeType.HAZARD_SHIELD));
            projectile.setSafePlacement(isSafePlacement(stack));
            
            // For CUSTOM mode, encode saved location data
            if (getMode(stack) == PortalMode.CUSTOM) {
                 projectile.setCustomLocation(getCustomLocation(stack));
            }
            
            // Add player momentum to projectile velocity
            // 1. Give muzzle velocity in direction of look
            Vec3 muzzleVel = look.m_82490_(velocity);
            // 2. Add player's current movement
            Vec3 totalVel = muzzleVel.m_82549_(playerVel);
            // E.g. look (1,0,0) scaled to (3.2,0,0) plus player movement (0.2,0,0) gives
            // (3.4,0,0).
            projectile.m_20256_(totalVel);

            // The projectile is added to the world first and then registered under this player in
            // PortalManager, which the air-detonate branch above queries for the active
            // projectile.
            serverLevel.m_7967_(projectile);

            // Register with PortalManager
            PortalManager.registerProjectile(player, projectile);
        }

        // Start cooldown
        player.m_36335_().m_41524_(this, 3);

        // The cooldown is set on both sides, even though the projectile exists only on the server.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * Removes the fluid tube and returns the discharged gun.
     */
    public static ItemStack dismountGun(ItemStack gunStack, @Nullable Player player) {
        // Same operation as unplugTube under another name.
        return unplugTube(gunStack, player);
    }

    public static ItemStack unplugTube(ItemStack gunStack, @Nullable Player player) {
        // Read first because the copied stack has its charge reset to 0 below.
        int charge = getCharge(gunStack);
        
        // Create discharged gun
        ItemStack baseStack = new ItemStack(ModItems.RICK_PORTAL_GUN_DISCHARGED.get());
        
        // Copy NBT if exists
        if (gunStack.m_41782_()) {
            // The tag is copied, so settings, card data and upgrades carry over without sharing
            // objects with the original stack.
            baseStack.m_41751_(gunStack.m_41783_().m_6426_());
        }
        
        // Initialize and reset charge
        initializeGunNBT(baseStack);
        setCharge(baseStack, 0);
        
        // Handle Fluid (if charge > 0)
        if (charge > 0) {
            ItemStack fluidStack = new ItemStack(ModItems.PORTAL_FLUID.get());
            // The leftover charge moves onto the fluid item under the same "Charge" key, e.g. a
            // gun at 40 yields fluid holding 40.
            fluidStack.m_41784_().m_128405_("Charge", charge);
            
            if (player != null && !player.m_150109_().m_36054_(fluidStack)) {
                player.m_36176_(fluidStack, false);
            }
        } else {
            // At zero charge an empty tube is handed out instead of fluid.
            ItemStack emptyTube = new ItemStack(ModItems.EMPTY_TUBE.get());
            if (player != null && !player.m_150109_().m_36054_(emptyTube)) {
                player.m_36176_(emptyTube, false);
            }
        }
        
        if (player != null) {
            player.m_5496_(ModSounds.BULB_EJECT.get(), 1.0f, 1.0f);
        }
        
        // The caller places the returned gun; the original stack is not modified here.
        return baseStack;
    }

    /**
     * Returns the charged variant of this gun.
     */
    public static Item getChargedVariant() {
        // The item that holds a charge, as opposed to the discharged item unplugTube creates.
        return ModItems.RICK_PORTAL_GUN.get();
    }

    /**
     * Returns the discharged variant of this gun.
     */
    public static Item getDischargedVariant() {
        return ModItems.RICK_PORTAL_GUN_DISCHARGED.get();
    }

    /**
     * Returns the matching fluid tube item.
     * Default is basic Portal Fluid.
     */
    public static Item getMatchingFluidTube() {
        return ModItems.PORTAL_FLUID.get();
    }

    // ==================== TOOLTIP ====================

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        // Uses the same getters and defaults as firing, so an untagged gun shows 100%, FIFO mode
        // and scale 2.0.
        int charge = getCharge(stack);
        PortalMode mode = getMode(stack);
        float scale = getScale(stack);
        int gunId = getGunId(stack);

        tooltip.add(Component.m_237113_("Charge: " + charge + "%")
                .m_130940_(charge > 20 ? ChatFormatting.GREEN : ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Mode: " + mode.getDisplayName())
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Scale: " + scale + "x")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("ID: #" + gunId)
                .m_130940_(ChatFormatting.DARK_GRAY));
        
        // Memory Card Status
        if (hasMemoryCard(stack)) {
             // Counts saved locations only; history entries are not included.
             int locCount = getSavedLocations(stack).size();
             tooltip.add(Component.m_237110_("tooltip.ricks_stuff.gun_memory_card.installed", locCount)
                            .m_130940_(ChatFormatting.GREEN));
        } else {
             tooltip.add(Component.m_237115_("tooltip.ricks_stuff.gun_memory_card.missing")
                            .m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Upgrade Status
        List<UpgradeType> upgrades = getUpgrades(stack);
        if (!upgrades.isEmpty()) {
            tooltip.add(Component.m_237110_("tooltip.ricks_stuff.gun_upgrades.installed", upgrades.size(), getMaxUpgrades())
                            .m_130940_(ChatFormatting.GOLD));
            for (UpgradeType upgrade : upgrades) {
                 tooltip.add(Component.m_237113_(" \u2022 ").m_130940_(ChatFormatting.DARK_GRAY)
                         .m_7220_(Component.m_237115_(upgrade.getTranslationKey())
                         .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(upgrade.getColor() & 0xFFFFFF)))));
            }
        } else {
             // The empty case still shows the configured limit.
             tooltip.add(Component.m_237110_("tooltip.ricks_stuff.gun_upgrades.none", getMaxUpgrades())
                            .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
    
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        
        // Server-side: Enforce Max Upgrades when in inventory (creative guns excluded)
        if (!level.f_46443_ && entity instanceof Player player) {
            // Only check stacks that carry NBT
             if (stack.m_41782_() && !(stack.m_41720_() instanceof CreativePortalGunItem)) {
                 trimExcessUpgrades(stack, player);
             }
        }
    }

    /**
     * Helper to return excess upgrades to player if config limit drops.
     */
    public static void trimExcessUpgrades(ItemStack gunStack, @Nullable Player player) {
        if (gunStack == null || gunStack.m_41619_() || !gunStack.m_41782_()) return;

        // Creative guns are never trimmed
        if (gunStack.m_41720_() instanceof CreativePortalGunItem) return;

        
        int maxAllowed = getMaxUpgrades();
        
        // Nothing to do if count is within limits
        List<UpgradeType> upgrades = getUpgrades(gunStack);
        // Returns early when the count is within the limit, so the loop below runs only after the
        // limit was lowered.
        if (upgrades.size() <= maxAllowed) return;
        
        boolean changed = false;
        
        // Loop while excessive (ejectUpgrade updates NBT, the local list is kept in sync)
        while (upgrades.size() > maxAllowed) {
            // Remove LAST item in list order by default
            int removeIdx = upgrades.size() - 1;
            
            // A null player means ejectUpgrade plays no sound and gives nothing; the card is
            // handed out below.
            ItemStack card = ejectUpgrade(gunStack, removeIdx, null);
            
            // ejectUpgrade rebuilds its own list from NBT, so this removal keeps the local count
            // in step with the stored one and ends the loop.
            upgrades.remove(removeIdx); // Keep local list in sync
            
            if (player != null && card != null && !card.m_41619_()) {
                if (!player.m_150109_().m_36054_(card)) {
                    player.m_36176_(card, false);
                }
            }
            changed = true;
        }
        
        if (changed && player != null) {
            // Force inventory sync
            player.f_36095_.m_38946_();
        }
    }
    
    // ==================== RENDERING ====================

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        if (slotChanged) return true;
        // Same item type in the same slot does not replay the equip animation, so NBT changes such
        // as a charge drop or a setting toggle leave the held gun still.
        return oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
                if (!itemStack.m_41619_()) {
                    // Any held gun uses the two-armed crossbow hold pose.
                    return HumanoidModel.ArmPose.CROSSBOW_HOLD;
                }
                return HumanoidModel.ArmPose.EMPTY;
            }
        });
    }
}
