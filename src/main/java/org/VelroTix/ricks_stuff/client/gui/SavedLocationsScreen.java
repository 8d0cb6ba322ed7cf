/*
 * Client screen that lists a portal gun's saved locations, read from the gun's tag data, filters
 * them by search text, pages them four rows at a time, and sends select, delete and save requests
 * to the server. Setup finds the gun stack from the given slot or the player's hands, loads the
 * "SavedLocations" list into allLocations, filters it into filteredLocations and builds the fixed
 * widgets. refreshRows then rebuilds the per-row buttons, tracked in dynamicWidgets, whenever the
 * filter, the scroll offset or the add mode changes. Delete and save also edit gunNbt at once and
 * reload, so the list shows the change without waiting for the server. Without a memory card, the
 * screen shows only a notice and the Back button.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;

public class SavedLocationsScreen extends Screen {
    private final Screen parent;
    /**
     * Never null after construction. It is the source of the saved list and the fallback for the
     * memory card flag and the dimensional upgrade when no gun stack is found.
     */
    private final CompoundTag gunNbt;
    private final int slotIndex;
    /**
     * Stays null if setup finds no gun in the slot or in either hand, so every use checks for null
     * first.
     */
    private ItemStack gunStack;

    private EditBox searchBox;
    private EditBox nameInputBox;
    /**
     * Switches the bottom row between the single "Save Current Pos" button and the Save/Cancel
     * pair next to the name box.
     */
    private boolean isAddingLocation = false;

    /**
     * Index in filteredLocations of the first visible row. It is reset to 0 on every filter, so it
     * never points past a shortened list.
     */
    private int scrollOffset = 0;
    private static final int ITEMS_PER_PAGE = 4;

    /**
     * Holds only the widgets that refreshRows removes and recreates. The search box, name box and
     * Back button are not in it, so they keep their state across refreshes.
     */
    private final List<net.minecraft.client.gui.components.AbstractWidget> dynamicWidgets = new ArrayList<>();

    /**
     * originalIndex is the entry's position in the stored tag list. Delete sends this index, so it
     * stays correct even when the filter hides earlier entries.
     */
    public record LocationEntry(int originalIndex, String name, double x, double y, double z, String dimension) {}
    private final List<LocationEntry> allLocations = new ArrayList<>();
    private final List<LocationEntry> filteredLocations = new ArrayList<>();

    public SavedLocationsScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Saved Locations"));
        this.parent = parent;
        // A null tag is replaced by an empty one, so later lookups need no null checks and simply
        // find no locations or flags.
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
    }

    /**
     * True if either the resolved stack or the tag carries the DIMENSIONAL upgrade. The tag check
     * covers the case where no gun stack was found.
     */
    private boolean hasDimUpgrade() {
        return (gunStack != null && PortalGunItem.hasUpgrade(gunStack, UpgradeType.DIMENSIONAL)) || 
               PortalGunItem.hasUpgrade(this.gunNbt, UpgradeType.DIMENSIONAL);
    }

    private void loadLocationsFromNbt() {
        allLocations.clear();
        // The list is read only when the key holds a list (type 9), and its elements are read as
        // compounds (type 10).
        if (gunNbt.m_128425_("SavedLocations", 9)) { // 9 is Tag.TAG_LIST
            net.minecraft.nbt.ListTag list = gunNbt.m_128437_("SavedLocations", 10); // 10 is Tag.TAG_COMPOUND
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.m_128728_(i);
                String name = tag.m_128461_("Name");
                double x = tag.m_128459_("X");
                double y = tag.m_128459_("Y");
                double z = tag.m_128459_("Z");
                String dim = tag.m_128461_("Dimension");
                // The loop index i becomes originalIndex, matching the entry's position in the tag
                // list.
                allLocations.add(new LocationEntry(i, name, x, y, z, dim));
            }
        }
        // Every reload re-applies the current search, which also resets scrollOffset to 0.
        filterLocations();
    }

    private void filterLocations() {
        filteredLocations.clear();
        // Before the search box exists, or when there is no memory card, the query is empty and
        // keeps every entry. Matching is a case-insensitive substring test on the name or the
        // dimension, so "nether" matches "minecraft:the_nether".
        String query = searchBox != null ? searchBox.m_94155_().trim().toLowerCase() : "";
        for (LocationEntry loc : allLocations) {
            if (query.isEmpty() || loc.name.toLowerCase().contains(query) || loc.dimension.toLowerCase().contains(query)) {
                filteredLocations.add(loc);
            }
        }
        scrollOffset = 0;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // The slot is bounds-checked against the inventory size. A slot of -1 skips the
            // inventory, and a slot holding a non-gun falls through to the main hand, then the
            // offhand.
            if (slotIndex >= 0 && slotIndex < player.m_150109_().m_6643_()) {
                this.gunStack = player.m_150109_().m_8020_(slotIndex);
            }
            if (this.gunStack == null || !isGun(this.gunStack)) {
                if (isGun(player.m_21205_())) {
                    this.gunStack = player.m_21205_();
                } else if (isGun(player.m_21206_())) {
                    this.gunStack = player.m_21206_();
                }
            }
        }
        // This runs before the search box is created, so the first filter keeps all entries.
        loadLocationsFromNbt();
        int panelWidth = 300;
        int panelHeight = 220;
        // The 300x220 panel is centred: with a width of 854, left = (854 - 300) / 2 = 277.
        // refreshRows and the draw method repeat this math and must stay in sync.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Check memory card installation
        boolean hasCard = (gunStack != null && PortalGunItem.hasMemoryCard(gunStack)) || gunNbt.m_128471_("HasMemoryCard");

        // Search box for filtering locations
        if (hasCard) {
            this.searchBox = new EditBox(this.f_96547_, left + 12, top + 34, panelWidth - 24, 16, Component.m_237113_("Search"));
            this.searchBox.m_257771_(Component.m_237113_("Search locations...").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
            // Each keystroke re-filters, which resets the scroll, then rebuilds the row buttons
            // for the new result.
            this.searchBox.m_94151_(text -> {
                filterLocations();
                refreshRows();
            });
            this.m_142416_(searchBox);

            // Name input box for adding a new location
            this.nameInputBox = new EditBox(this.f_96547_, left + 12, top + 162, 150, 16, Component.m_237113_("Name"));
            this.nameInputBox.m_257771_(Component.m_237113_("Location Name...").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
            this.nameInputBox.m_94194_(false); // Hidden until user clicks "Save Current Pos"
            this.m_142416_(nameInputBox);
        }

        // Back button
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Back"), button -> {
            playClickSound();
            // Returns to the screen that opened this one.
            Minecraft.m_91087_().m_91152_(parent);
        }).bounds(left + panelWidth - 100 - 12, top + 185, 100, 20).build());

        // Rows, including the Save Current Pos button, are built only with a card, so without one
        // nothing can be selected, deleted or added.
        if (hasCard) {
            refreshRows();
        }
    }

    /**
     * Registers the widget with the screen and also records it, so the next refreshRows can remove
     * it.
     */
    private <T extends net.minecraft.client.gui.components.AbstractWidget> T addDynamicWidget(T widget) {
        dynamicWidgets.add(widget);
        return this.m_142416_(widget);
    }

    private void refreshRows() {
        // Old row buttons must be removed before rebuilding. Otherwise every refresh would stack a
        // new set on top of the last one.
        for (net.minecraft.client.gui.components.AbstractWidget w : dynamicWidgets) {
            this.m_169411_(w);
        }
        dynamicWidgets.clear();
        int panelWidth = 300;
        int panelHeight = 220;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        rebuildRowWidgets(left, top, panelWidth);
    }

    private void rebuildRowWidgets(int left, int top, int panelWidth) {
        int listTop = top + 54;
        int rowHeight = 24;
        // For example, 6 matches at offset 4 give min(4, 6 - 4) = 2 rows. Rows start at top + 54
        // and are spaced 26 px apart.
        int count = Math.min(ITEMS_PER_PAGE, filteredLocations.size() - scrollOffset);
        for (int i = 0; i < count; i++) {
            int index = scrollOffset + i;
            if (index >= filteredLocations.size()) break;
            LocationEntry entry = filteredLocations.get(index);
            int rowY = listTop + i * (rowHeight + 2);

            // Select button (Warp/Execute)
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Select"), button -> {
                Player player = Minecraft.m_91087_().f_91074_;
                String currentDim = player != null ? player.m_9236_().m_46472_().m_135782_().toString() : "";
                // The entry's dimension id is compared case-insensitively with the player's
                // current one. With no player the current id is "", so any non-empty dimension
                // counts as cross-dimension.
                boolean isCrossDim = !entry.dimension.equalsIgnoreCase(currentDim);
                
                // A cross-dimension target without the upgrade plays the malfunction sound and
                // sends no packet.
                if (!hasDimUpgrade() && isCrossDim) {
                    if (player != null) {
                        player.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                    }
                    return;
                }

                // An allowed select sends the entry's coordinates and dimension to the server,
                // then plays the dial sound.
                playClickSound();
                // Set the gun's destination to these coordinates
                org.VelroTix.ricks_stuff.network.ModMessages.sendToServer(
                    new org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket(entry.x, entry.y, entry.z, entry.dimension)
                );
                if (player != null) {
                    player.m_5496_(ModSounds.UI_DIAL.get(), 1.0f, 1.0f);
                }
            }).bounds(left + panelWidth - 95, rowY + 2, 45, 18).style(GadgetButton.Style.PRIMARY).build());

            // Delete button
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Del"), button -> {
                playClickSound();
                // Send deletion request to server
                org.VelroTix.ricks_stuff.network.ModMessages.sendToServer(
                    new org.VelroTix.ricks_stuff.network.packet.C2SDeleteLocationPacket(entry.originalIndex)
                );
                // Optimistically update
                if (gunNbt.m_128425_("SavedLocations", 9)) {
                    // Indexes beyond the list are skipped. The reload below rebuilds the entries
                    // and their originalIndex values from gunNbt, so later deletes use the
                    // shortened numbering.
                    net.minecraft.nbt.ListTag list = gunNbt.m_128437_("SavedLocations", 10);
                    if (entry.originalIndex < list.size()) {
                        list.remove(entry.originalIndex);
                    }
                }
                loadLocationsFromNbt();
                refreshRows();
            }).bounds(left + panelWidth - 45, rowY + 2, 32, 18).style(GadgetButton.Style.DANGER).build());
        }

        // Scroll Up button (if scrolled down)
        if (scrollOffset > 0) {
            // Shown only when scrolled down. It moves up one row and never below offset 0.
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("▲"), button -> {
                scrollOffset = Math.max(0, scrollOffset - 1);
                refreshRows();
            }).bounds(left + panelWidth - 16, top + 34, 14, 16).build());
        }
        // Scroll Down button (if more items exist)
        if (scrollOffset + ITEMS_PER_PAGE < filteredLocations.size()) {
            // Shown only when rows remain below the page: with 5 matches at offset 1, 1 + 4 < 5 is
            // false, so the button is hidden.
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("▼"), button -> {
                scrollOffset++;
                refreshRows();
            }).bounds(left + panelWidth - 16, listTop + 104 - 10, 14, 16).build());
        }

        // Save Current Position button (below list, left)
        if (!isAddingLocation) {
            // Enters add mode with an empty, visible name box. nameInputBox exists here because
            // rows are only built when the card is present.
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Save Current Pos"), button -> {
                playClickSound();
                this.isAddingLocation = true;
                this.nameInputBox.m_94144_("");
                this.nameInputBox.m_94194_(true);
                refreshRows();
            }).bounds(left + 12, top + 185, 140, 20).build());
        } else {
            // Confirm Add button
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Save"), button -> {
                playClickSound();
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    String name = this.nameInputBox.m_94155_().trim();
                    if (name.isEmpty()) {
                        // A blank name gets a default numbered from the unfiltered total: with 3
                        // saved locations it becomes "Location #4".
                        name = "Location #" + (allLocations.size() + 1);
                    }
                    // Stores the player's exact position and dimension at the moment Save is
                    // clicked.
                    double x = player.m_20185_();
                    double y = player.m_20186_();
                    double z = player.m_20189_();
                    String dim = player.m_9236_().m_46472_().m_135782_().toString();

                    // Send packet to server
                    org.VelroTix.ricks_stuff.network.ModMessages.sendToServer(
                        new org.VelroTix.ricks_stuff.network.packet.C2SSaveLocationPacket(name, x, y, z, dim)
                    );

                    // Optimistically update local list
                    net.minecraft.nbt.ListTag list = gunNbt.m_128437_("SavedLocations", 10);
                    // The new compound uses the same keys the loader reads. It is appended and
                    // written back under "SavedLocations", so gunNbt holds the entry even when the
                    // list did not exist before.
                    CompoundTag newEntry = new CompoundTag();
                    newEntry.m_128359_("Name", name);
                    newEntry.m_128347_("X", x);
                    newEntry.m_128347_("Y", y);
                    newEntry.m_128347_("Z", z);
                    newEntry.m_128359_("Dimension", dim);
                    list.add(newEntry);
                    gunNbt.m_128365_("SavedLocations", list);

                    // Leaves add mode before rebuilding, so the rows come back with the "Save
                    // Current Pos" button instead of Save/Cancel.
                    this.isAddingLocation = false;
                    this.nameInputBox.m_94194_(false);
                    loadLocationsFromNbt();
                    refreshRows();
                }
            }).bounds(left + 168, top + 160, 54, 20).style(GadgetButton.Style.PRIMARY).build());

            // Cancel Add button
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Cancel"), button -> {
                playClickSound();
                // Leaves add mode without saving. Any text typed in the name box is cleared the
                // next time add mode starts.
                this.isAddingLocation = false;
                this.nameInputBox.m_94194_(false);
                refreshRows();
            }).bounds(left + 226, top + 160, 62, 20).build());
        }
    }

    private void playClickSound() {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Without a memory card the screen lists nothing and has no rows to scroll
        boolean hasCard = (gunStack != null && PortalGunItem.hasMemoryCard(gunStack)) || gunNbt.m_128471_("HasMemoryCard");
        // Without a card there are no rows, so scroll events go straight to the default handling.
        if (!hasCard) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // A positive delta scrolls up one row and a negative one scrolls down, within the same
        // bounds as the arrow buttons. It returns true only when the offset actually changed.
        if (delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            refreshRows();
            return true;
        } else if (delta < 0 && scrollOffset + ITEMS_PER_PAGE < filteredLocations.size()) {
            scrollOffset++;
            refreshRows();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background and panel are drawn first. The widgets are drawn last by the super call
        // at the end, so the buttons appear on top of the rows.
        this.m_280273_(guiGraphics);

        int panelWidth = 300;
        int panelHeight = 220;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Draw physical chassis background
        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 24);

        // Header labels
        guiGraphics.m_280056_(this.f_96547_, "SAVED DESTINATIONS", left + 12, top + 8, GadgetGuiUtils.COLOR_TEXT_PHOSPHOR, false);
        // Counts all saved locations, not only those that match the search.
        String totalText = "Total: " + allLocations.size();
        int totalW = this.f_96547_.m_92895_(totalText);
        guiGraphics.m_280056_(this.f_96547_, totalText, left + panelWidth - totalW - 12, top + 8, GadgetGuiUtils.COLOR_TEXT_CYAN, false);

        // Locations list Area
        int listTop = top + 54;
        // The list area is 104 px high, which fits four rows of 26 px (ITEMS_PER_PAGE).
        GadgetGuiUtils.renderTerminalScreen(guiGraphics, left + 10, listTop, panelWidth - 20, 104);

        // Check memory card installation
        boolean hasCard = (gunStack != null && PortalGunItem.hasMemoryCard(gunStack)) || gunNbt.m_128471_("HasMemoryCard");
        if (!hasCard) {
            guiGraphics.m_280137_(this.f_96547_, "§c[!] NO MEMORY CARD DETECTED", left + panelWidth / 2, listTop + 25, 0xFFFF5555);
            guiGraphics.m_280137_(this.f_96547_, "Insert a Quantum Memory Card into the gun", left + panelWidth / 2, listTop + 45, GadgetGuiUtils.COLOR_TEXT_MUTED);
            guiGraphics.m_280137_(this.f_96547_, "to store and manage destination coordinates.", left + panelWidth / 2, listTop + 58, GadgetGuiUtils.COLOR_TEXT_MUTED);
        } else if (filteredLocations.isEmpty()) {
            guiGraphics.m_280137_(this.f_96547_, "No saved locations found.", left + panelWidth / 2, listTop + 35, GadgetGuiUtils.COLOR_TEXT_MUTED);
        } else {
            Player player = Minecraft.m_91087_().f_91074_;
            String currentDim = player != null ? player.m_9236_().m_46472_().m_135782_().toString() : "";
            boolean hasDim = hasDimUpgrade();

            // Draw list rows
            int count = Math.min(ITEMS_PER_PAGE, filteredLocations.size() - scrollOffset);
            // The row spacing of 26 equals rowHeight 24 + 2 in rebuildRowWidgets, so the text
            // lines up with the Select and Del buttons.
            for (int i = 0; i < count; i++) {
                int index = scrollOffset + i;
                LocationEntry entry = filteredLocations.get(index);
                int rowY = listTop + i * 26;

                // Draw row background
                guiGraphics.m_280509_(left + 12, rowY + 1, left + panelWidth - 12, rowY + 25, 0x180B2412);

                // Draw Dimension Color-Code Indicator
                guiGraphics.m_280509_(left + 12, rowY + 1, left + 14, rowY + 25, getDimColor(entry.dimension));

                // Dimension block mini-badge
                String dimBadge = formatDimensionBadge(entry.dimension);
                // The badge and the colour strip come from the same dimension id, so they always
                // agree in colour.
                guiGraphics.m_280056_(this.f_96547_, dimBadge, left + 18, rowY + 4, getDimColor(entry.dimension), false);

                // Draw entry name
                String trimmedName = entry.name.length() > 16 ? entry.name.substring(0, 15) + "…" : entry.name;
                // Names longer than 16 characters are cut: a 20-character name shows its first 15
                // characters plus "…".
                guiGraphics.m_280056_(this.f_96547_, trimmedName, left + 65, rowY + 4, -1, false);

                // Draw X, Y, Z on bottom line
                String coords = "X:" + (int) entry.x + " Y:" + (int) entry.y + " Z:" + (int) entry.z;
                // The int cast truncates toward zero, so -3.7 shows as -3.
                guiGraphics.m_280056_(this.f_96547_, coords, left + 18, rowY + 14, GadgetGuiUtils.COLOR_TEXT_MUTED, false);

                // Check warning conditions
                boolean isCrossDim = !entry.dimension.equalsIgnoreCase(currentDim);
                // Uses the same rule as the Select button, so the warning marks exactly the rows
                // that Select would refuse.
                if (!hasDim && isCrossDim) {
                    // Draw warning hint next to coordinates
                    guiGraphics.m_280056_(this.f_96547_, "§c[Dim Card Req]§r", left + panelWidth - 170, rowY + 14, 0xFFFF5555, false);
                }
            }
        }



        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Returns a custom color for the dimension badge and indicator strip */
    private int getDimColor(String dim) {
        // A null or empty id is treated as the overworld. Nether and overworld match by substring,
        // while the end matches only one of three exact ids.
        if (dim == null || dim.isEmpty()) return 0xFF00FF66;
        String lower = dim.toLowerCase();
        if (lower.contains("nether")) return 0xFFFF4444; // Red
        if (lower.equals("minecraft:the_end") || lower.equals("the_end") || lower.equals("end")) return 0xFFFF55FF;   // Violet
        if (lower.contains("overworld")) return 0xFF00FF66; // Green
        return 0xFF00E5FF; // Cyan for generic dims
    }

    private String formatDimensionBadge(String dim) {
        if (dim == null || dim.isEmpty()) return "[OVER]";
        String lower = dim.toLowerCase();
        if (lower.contains("nether")) return "[NETH]";
        if (lower.equals("minecraft:the_end") || lower.equals("the_end") || lower.equals("end")) return "[ END]";
        if (lower.contains("overworld")) return "[OVER]";
        // For other dimensions the namespace is dropped, underscores are removed, and the result
        // is uppercased, cut to four characters and padded to four. "example:deep_sea" becomes
        // "[DEEP]" and "example:sky" becomes "[SKY ]".
        String path = lower.contains(":") ? lower.substring(lower.indexOf(":") + 1) : lower;
        String badge = path.replace("_", "").toUpperCase();
        if (badge.length() > 4) badge = badge.substring(0, 4);
        return "[" + String.format("%-4s", badge) + "]";
    }

    private static boolean isGun(ItemStack stack) {
        // Accepts both charged and discharged portal guns. Null and empty stacks are rejected, so
        // setup moves on to the hands.
        return stack != null && !stack.m_41619_() && 
            (stack.m_41720_() instanceof PortalGunItem || 
             stack.m_41720_() instanceof org.VelroTix.ricks_stuff.item.DischargedPortalGunItem);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
