/*
 * Lists the upgrade card kinds. Each has a string id, a name translation key, a description key,
 * an ARGB colour and a supplier for its registered item. The static lookups map a string, an item
 * or a stack back to a type, and return null when nothing matches.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.init.ModItems;
import org.jetbrains.annotations.Nullable;

public enum UpgradeType {
    /**
     * The item is reached through a lambda, so ModItems is read only when getItem is called, not
     * when the enum loads.
     */
    DIMENSIONAL(
            "dimensional",
            "item.ricks_stuff.dimensional_card",
            "tooltip.ricks_stuff.dimensional_card.desc",
            0xFFC040FF,
            () -> ModItems.DIMENSIONAL_CARD.get()
    ),
    PLAYER_LOCATOR(
            "player_locator",
            "item.ricks_stuff.player_locator_card",
            "tooltip.ricks_stuff.player_locator_card.desc",
            0xFF36D7E8,
            () -> ModItems.PLAYER_LOCATOR_CARD.get()
    ),
    FLUX_OPTIMIZER(
            "flux_optimizer",
            "item.ricks_stuff.flux_optimizer_card",
            "tooltip.ricks_stuff.flux_optimizer_card.desc",
            0xFF3DE665,
            () -> ModItems.FLUX_OPTIMIZER_CARD.get()
    ),
    HAZARD_SHIELD(
            "hazard_shield",
            "item.ricks_stuff.hazard_shield_card",
            "tooltip.ricks_stuff.hazard_shield_card.desc",
            0xFFFF9922,
            () -> ModItems.HAZARD_SHIELD_CARD.get()
    ),
    STRUCTURE_SCANNER(
            "structure_scanner",
            "item.ricks_stuff.structure_scanner_card",
            "tooltip.ricks_stuff.structure_scanner_card.desc",
            0xFF00FFAA,
            () -> ModItems.STRUCTURE_SCANNER_CARD.get()
    );

    private final String id;
    private final String translationKey;
    private final String descriptionKey;
    /**
     * The colour is packed ARGB with the alpha byte at FF; 0xFFC040FF reads as alpha FF, red C0,
     * green 40, blue FF.
     */
    private final int color;
    private final Supplier<Item> itemSupplier;

    UpgradeType(String id, String translationKey, String descriptionKey, int color, Supplier<Item> itemSupplier) {
        this.id = id;
        this.translationKey = translationKey;
        this.descriptionKey = descriptionKey;
        this.color = color;
        this.itemSupplier = itemSupplier;
    }

    public String getId() { return id; }
    public String getTranslationKey() { return translationKey; }
    public String getDescriptionKey() { return descriptionKey; }
    public int getColor() { return color; }
    /**
     * Each call goes through the supplier afresh; nothing is cached here.
     */
    public Item getItem() { return itemSupplier.get(); }

    @Nullable
    public static UpgradeType fromId(@Nullable String id) {
        // Null and empty strings match no type.
        if (id == null || id.isEmpty()) return null;
        for (UpgradeType type : values()) {
            // Either the lowercase id or the constant name matches, case ignored, so
            // "flux_optimizer", "FLUX_OPTIMIZER" and "Flux_Optimizer" all give FLUX_OPTIMIZER.
            if (type.id.equalsIgnoreCase(id) || type.name().equalsIgnoreCase(id)) {
                return type;
            }
        }
        return null;
    }

    @Nullable
    public static UpgradeType fromItem(@Nullable Item item) {
        // An ExpansionCardItem answers from its own type first. Other items are compared by
        // identity against each type's supplied item, which calls every supplier up to the match.
        if (item instanceof ExpansionCardItem cardItem) {
            return cardItem.getUpgradeType();
        }
        if (item == null) return null;
        for (UpgradeType type : values()) {
            if (type.getItem() == item) {
                return type;
            }
        }
        return null;
    }

    @Nullable
    public static UpgradeType fromStack(@Nullable ItemStack stack) {
        // Null and empty stacks give null before the item is examined.
        if (stack == null || stack.m_41619_()) return null;
        return fromItem(stack.m_41720_());
    }
}
