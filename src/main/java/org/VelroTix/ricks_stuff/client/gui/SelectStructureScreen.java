/*
 * Lets the player pick a structure for a portal gun to target, then sends that choice to the
 * server and returns to the parent screen. The setup override finds the gun stack and builds a
 * sorted dimension list. It then builds structure entries from the structure registry, plus fixed
 * vanilla fallbacks. The dimension field, the arrow buttons and the search box each change
 * selectedDimension or the query and then call filterStructures followed by refreshRows.
 * refreshRows rebuilds the per-row Scan buttons, the paging arrows and Back, and rendering draws
 * rows from the same filteredStructures and scrollOffset, so both must stay in step. Changing
 * dimension and scanning in another dimension require the DIMENSIONAL upgrade, read from the gun
 * stack or the passed NBT.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;

public class SelectStructureScreen extends Screen {
    private final Screen parent;
    /**
     * Never null after construction, because a null argument is replaced with an empty tag, so
     * hasDimUpgrade can always pass it on.
     */
    private final CompoundTag gunNbt;
    /**
     * Inventory slot the gun is read from; an out-of-range value falls back to the player's hands
     * during setup.
     */
    private final int slotIndex;
    /**
     * Set during setup; it stays null if there is no player, the slot is out of range and neither
     * hand holds a gun.
     */
    private ItemStack gunStack;

    /**
     * primaryDimension comes from inferStructureDimension or a fallback argument, dimBadge is a
     * six-character label, and badgeColor is an ARGB colour used for both the badge text and the
     * row's accent stripe.
     */
    public record StructureEntry(String id, String displayName, String primaryDimension, String dimBadge, int badgeColor) {}

    // Dimensions discovered in-game
    private final List<String> availableDimensions = new ArrayList<>();
    /**
     * Index into availableDimensions used by the arrow buttons; when a typed dimension is not in
     * the list, it keeps the last known position.
     */
    private int selectedDimIndex = 0;
    /**
     * Setup replaces this with the player's current dimension only while it still equals this
     * default id.
     */
    private String selectedDimension = "minecraft:overworld"; // Default

    // EditBoxes
    private EditBox dimensionField;
    private EditBox searchBox;

    /**
     * Only widgets added through addDynamicWidget are tracked here, so refreshRows can remove
     * them; the arrows and text fields created in setup stay for the screen's life.
     */
    private final List<net.minecraft.client.gui.components.AbstractWidget> dynamicWidgets = new ArrayList<>();

    // All known structures and the subset currently shown
    private final List<StructureEntry> allDiscoveredStructures = new ArrayList<>();
    private final List<StructureEntry> filteredStructures = new ArrayList<>();

    /**
     * Index of the first visible entry; paging and scrolling move it by one row, and every filter
     * pass resets it to 0.
     */
    private int scrollOffset = 0;
    private static final int ITEMS_PER_PAGE = 4;

    // True while the list shows the search's matches from other dimensions (none matched the selected one)
    private boolean listingOtherDimensions = false;

    private String statusMessage = "";
    private int statusColor = 0xFF5555;

    public SelectStructureScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Target Structure Scanner"));
        this.parent = parent;
        // Substituting an empty tag keeps hasDimUpgrade from having to null-check this field.
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
    }

    /**
     * Rebuilds the dimension list from scratch, so repeated setup calls do not pile up duplicates.
     */
    private void populateDimensions() {
        availableDimensions.clear();
        Minecraft mc = Minecraft.m_91087_();

        // 1. Get all dimensions from client connection handler
        if (mc.m_91403_() != null) {
            // Each level key's location string becomes a dimension id, and the contains check
            // skips any repeats.
            Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> levels = mc.m_91403_().m_105151_();
            for (net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key : levels) {
                String dimId = key.m_135782_().toString();
                if (!availableDimensions.contains(dimId)) {
                    availableDimensions.add(dimId);
                }
            }
        }

        // 2. Ensure standard vanilla dimensions are available
        if (!availableDimensions.contains("minecraft:overworld")) availableDimensions.add("minecraft:overworld");
        // These three vanilla ids are always added, so the list is never empty and the get(0)
        // below cannot fail.
        if (!availableDimensions.contains("minecraft:the_nether")) availableDimensions.add("minecraft:the_nether");
        if (!availableDimensions.contains("minecraft:the_end")) availableDimensions.add("minecraft:the_end");

        // 3. Sort order ranking
        availableDimensions.sort((a, b) -> {
            // Overworld ranks 0, nether 1, end 2 and everything else 10; equal ranks fall back to
            // case-insensitive alphabetical order, so "another:zone" sorts before "mymod:abyss".
            int rankA = getDimensionRank(a);
            int rankB = getDimensionRank(b);
            if (rankA != rankB) return Integer.compare(rankA, rankB);
            return a.compareToIgnoreCase(b);
        });

        // Initialize selected index
        selectedDimIndex = availableDimensions.indexOf(selectedDimension);
        // An unknown selected id, such as a player dimension missing from the connection's set,
        // falls back to index 0, which after sorting is always minecraft:overworld.
        if (selectedDimIndex < 0) {
            selectedDimIndex = 0;
            selectedDimension = availableDimensions.get(0);
        }
    }

    /**
     * Also accepts bare names like "nether" or "end", although the ids in the list are full
     * namespaced strings.
     */
    private int getDimensionRank(String dim) {
        if (dim.equals("minecraft:overworld")) return 0;
        if (dim.equals("minecraft:the_nether") || dim.equals("the_nether") || dim.equals("nether")) return 1;
        if (dim.equals("minecraft:the_end") || dim.equals("the_end") || dim.equals("end")) return 2;
        return 10;
    }

    /**
     * populateDimensions must run first, because inferStructureDimension matches modded namespaces
     * against availableDimensions.
     */
    private void discoverAllStructures() {
        allDiscoveredStructures.clear();
        Set<String> addedIds = new HashSet<>();

        Minecraft mc = Minecraft.m_91087_();
        net.minecraft.core.RegistryAccess registryAccess = null;

        // The level's registry access is preferred, with the connection's as a second choice; if
        // neither exists, only the hardcoded fallbacks below are listed.
        if (mc.f_91073_ != null) {
            registryAccess = mc.f_91073_.m_9598_();
        } else if (mc.m_91403_() != null) {
            registryAccess = mc.m_91403_().m_105152_();
        }

        if (registryAccess != null) {
            // An empty Optional means no structure registry was found, and the list is then built
            // from the fallbacks alone.
            java.util.Optional<net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure>> opt = registryAccess.m_6632_(net.minecraft.core.registries.Registries.f_256944_);
            if (opt.isPresent()) {
                net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure> reg = opt.get();
                for (Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.structure.Structure>, net.minecraft.world.level.levelgen.structure.Structure> entry : reg.m_6579_()) {
                    net.minecraft.resources.ResourceLocation id = entry.getKey().m_135782_();
                    String idStr = id.toString();
                    // addedIds both stops duplicate registry keys and tells addFallbackIfMissing
                    // which vanilla ids are already present.
                    if (!addedIds.contains(idStr)) {
                        String dim = inferStructureDimension(id);
                        String displayName = formatStructureName(idStr);
                        String badge = formatDimensionBadge(dim);
                        int badgeColor = getDimColor(dim);
                        allDiscoveredStructures.add(new StructureEntry(idStr, displayName, dim, badge, badgeColor));
                        addedIds.add(idStr);
                    }
                }
            }
        }

        // Add fallbacks for vanilla structures not found in the registry
        addFallbackIfMissing(addedIds, "minecraft:village_plains", "Village (Plains)", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:village_desert", "Village (Desert)", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:village_savanna", "Village (Savanna)", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:village_snowy", "Village (Snowy)", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:village_taiga", "Village (Taiga)", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:pillager_outpost", "Pillager Outpost", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:ancient_city", "Ancient City", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:mansion", "Woodland Mansion", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:stronghold", "Stronghold", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:monument", "Ocean Monument", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:mineshaft", "Mineshaft", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:desert_pyramid", "Desert Pyramid", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:jungle_pyramid", "Jungle Temple", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:swamp_hut", "Witch Hut", "minecraft:overworld");
        addFallbackIfMissing(addedIds, "minecraft:trail_ruins", "Trail Ruins", "minecraft:overworld");

        addFallbackIfMissing(addedIds, "minecraft:fortress", "Nether Fortress", "minecraft:the_nether");
        addFallbackIfMissing(addedIds, "minecraft:bastion_remnant", "Bastion Remnant", "minecraft:the_nether");
        addFallbackIfMissing(addedIds, "minecraft:nether_fossil", "Nether Fossil", "minecraft:the_nether");

        addFallbackIfMissing(addedIds, "minecraft:end_city", "End City", "minecraft:the_end");

        // Sorted by display name using plain String order, which is case-sensitive; both the
        // formatted and the fallback names start with a capital letter.
        allDiscoveredStructures.sort(Comparator.comparing(StructureEntry::displayName));
    }

    /**
     * Fallback entries carry hand-written names and a fixed dimension, instead of
     * formatStructureName and inference.
     */
    private void addFallbackIfMissing(Set<String> added, String id, String name, String dim) {
        if (!added.contains(id)) {
            String badge = formatDimensionBadge(dim);
            int badgeColor = getDimColor(dim);
            allDiscoveredStructures.add(new StructureEntry(id, name, dim, badge, badgeColor));
            added.add(id);
        }
    }

    /**
     * Vanilla ids are sorted by keywords in the path, for example "minecraft:bastion_remnant" maps
     * to the_nether and "minecraft:end_city" to the_end. Other namespaces are checked for "nether"
     * before "end", so "betterend:x" maps to the_end.
     */
    private String inferStructureDimension(net.minecraft.resources.ResourceLocation id) {
        String path = id.m_135815_().toLowerCase();
        String namespace = id.m_135827_().toLowerCase();

        if (namespace.equals("minecraft")) {
            if (path.contains("fortress") || path.contains("bastion") || path.contains("nether")) {
                return "minecraft:the_nether";
            }
            if (path.contains("end_city") || path.contains("endcity")) {
                return "minecraft:the_end";
            }
            return "minecraft:overworld";
        } else if (namespace.equals("the_nether") || namespace.contains("nether")) {
            return "minecraft:the_nether";
        } else if (namespace.equals("the_end") || namespace.contains("end")) {
            return "minecraft:the_end";
        } else {
            // Check available in-game dimensions matching the namespace
            for (String availDim : availableDimensions) {
                // A structure namespace "mymod" matches a dimension such as "mymod:caves", and
                // because the list is sorted, the first such dimension wins.
                if (availDim.toLowerCase().startsWith(namespace + ":") || availDim.equalsIgnoreCase(namespace)) {
                    return availDim;
                }
            }
            return "minecraft:overworld"; // No dimension of its own: add-on structures mostly generate in the overworld
        }
    }

    /**
     * Replaces underscores and slashes with spaces, then capitalises each word; for example
     * "mymod:ruins/big_tower" becomes "Ruins Big Tower", and an empty part from a leading
     * separator is skipped.
     */
    private static String formatStructureName(String structureId) {
        String path = structureId.contains(":") ? structureId.substring(structureId.indexOf(":") + 1) : structureId;
        String[] parts = path.replace('_', ' ').replace('/', ' ').split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * Either source grants the upgrade: the resolved stack, or the NBT handed to the constructor.
     */
    private boolean hasDimUpgrade() {
        return (gunStack != null && PortalGunItem.hasUpgrade(gunStack, UpgradeType.DIMENSIONAL))
            || PortalGunItem.hasUpgrade(gunNbt, UpgradeType.DIMENSIONAL);
    }

    /**
     * Fills filteredStructures from allDiscoveredStructures using the selected dimension and the
     * search query, and always leaves the scroll position at the top.
     */
    private void filterStructures() {
        filteredStructures.clear();

        // Before setup has created the search box, the query is empty and every entry in the
        // dimension passes.
        String query = searchBox != null ? searchBox.m_94155_().trim().toLowerCase() : "";
        String curDim = selectedDimension.trim().toLowerCase();

        for (StructureEntry entry : allDiscoveredStructures) {
            boolean matchesDim = false;
            String entryDim = entry.primaryDimension().toLowerCase();

            // Vanilla dimensions compare against their known aliases, so an entry tagged "nether"
            // still matches a selected "minecraft:the_nether".
            if (curDim.equals("minecraft:overworld")) {
                matchesDim = entryDim.equals("minecraft:overworld") || entryDim.equals("overworld");
            } else if (curDim.equals("minecraft:the_nether") || curDim.equals("the_nether") || curDim.equals("nether")) {
                matchesDim = entryDim.equals("minecraft:the_nether") || entryDim.equals("the_nether") || entryDim.equals("nether");
            } else if (curDim.equals("minecraft:the_end") || curDim.equals("the_end") || curDim.equals("end")) {
                matchesDim = entryDim.equals("minecraft:the_end") || entryDim.equals("the_end") || entryDim.equals("end");
            } else {
                // Compare entire string or namespace
                if (entryDim.equals(curDim) || entryDim.endsWith(":" + curDim) || curDim.endsWith(":" + entryDim)) {
                    matchesDim = true;
                } else {
                    // Fallback if namespace matches
                    if (entry.id().contains(":") && curDim.contains(":")) {
                        String structNs = entry.id().substring(0, entry.id().indexOf(':'));
                        String dimNs = curDim.substring(0, curDim.indexOf(':'));
                        if (structNs.equalsIgnoreCase(dimNs) && !entryDim.equals("minecraft:overworld") && !entryDim.equals("minecraft:the_nether") && !entryDim.equals("minecraft:the_end")) {
                            matchesDim = true;
                        }
                    }
                }
            }

            // A non-empty query must appear in the display name or the id, lowercased on both
            // sides.
            if (matchesDim) {
                if (query.isEmpty()) {
                    filteredStructures.add(entry);
                } else {
                    if (entry.displayName().toLowerCase().contains(query) || entry.id().toLowerCase().contains(query)) {
                        filteredStructures.add(entry);
                    }
                }
            }
        }

        // If list is empty, show everything matching the query across dimensions
        listingOtherDimensions = filteredStructures.isEmpty() && !query.isEmpty();
        // When nothing in the selected dimension matched a non-empty query, the list is refilled
        // with query matches from every dimension, and refreshRows then scans each row in its own
        // dimension. With an empty query and no matches, the list stays empty.
        if (listingOtherDimensions) {
            for (StructureEntry entry : allDiscoveredStructures) {
                if (entry.displayName().toLowerCase().contains(query) || entry.id().toLowerCase().contains(query)) {
                    filteredStructures.add(entry);
                }
            }
        }

        // Resetting here keeps a shorter list from starting past its end.
        scrollOffset = 0;
    }

    /**
     * Setup builds the fixed widgets and then the first list. The search text is carried over from
     * an earlier box, so running this again keeps the query.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // The slot index is bounds-checked against the inventory size before the stack is
            // read.
            if (slotIndex >= 0 && slotIndex < player.m_150109_().m_6643_()) {
                gunStack = player.m_150109_().m_8020_(slotIndex);
            }
            // If the slot does not hold a charged or discharged gun, the main hand is tried and
            // then the off hand.
            if (gunStack == null || !isGun(gunStack)) {
                if (isGun(player.m_21205_())) gunStack = player.m_21205_();
                else if (isGun(player.m_21206_())) gunStack = player.m_21206_();
            }
            // Pre-select player's current dimension if default
            if (selectedDimension.equals("minecraft:overworld")) {
                // Replaced only while it still equals the default id, so a non-overworld choice
                // made before a re-run of setup is kept.
                selectedDimension = player.m_9236_().m_46472_().m_135782_().toString();
            }
        }

        populateDimensions();
        discoverAllStructures();

        // The same 300 by 230 centred panel geometry is recomputed in refreshRows and rendering;
        // all three must agree for the buttons to line up with the drawn rows.
        int panelWidth = 300;
        int panelHeight = 230;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // ── Dimension Row Layout ──
        int dimNavY = top + 30;

        // Dim Left Button
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("\u25C0"), b -> {
            // Without the upgrade the arrow plays the malfunction sound and sets a status message,
            // and the dimension does not change.
            if (!hasDimUpgrade()) {
                if (Minecraft.m_91087_().f_91074_ != null)
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                statusMessage = "Dimensional Card required!";
                statusColor = 0xFFFF5555;
                return;
            }
            playClickSound();
            cycleDimension(-1);
        }).bounds(left + 12, dimNavY, 18, 16).build());

        // Dimension EditBox
        dimensionField = new EditBox(this.f_96547_, left + 33, dimNavY, 234, 16, Component.m_237113_("Dimension ID"));
        // Dimension ids longer than 64 characters cannot be entered.
        dimensionField.m_94199_(64);
        dimensionField.m_94144_(selectedDimension);
        // The lambda receives the entered text. Without the upgrade, a foreign id only sets a
        // warning; the selection still changes, and refreshRows then locks those rows' Scan
        // buttons.
        dimensionField.m_94151_(val -> {
            String trimmed = val.trim();
            if (!hasDimUpgrade() && Minecraft.m_91087_().f_91074_ != null) {
                // Warn when a foreign dimension is typed without the upgrade
                String currentDim = Minecraft.m_91087_().f_91074_.m_9236_().m_46472_().m_135782_().toString();
                if (!trimmed.isEmpty() && !trimmed.equalsIgnoreCase(currentDim)) {
                    statusMessage = "Dimensional Card required!";
                    statusColor = 0xFFFF5555;
                }
            }
            // Empty text maps to the overworld. The index only moves when the typed id is a known
            // dimension, so the arrows continue from the last listed one.
            selectedDimension = trimmed.isEmpty() ? "minecraft:overworld" : trimmed;
            int idx = availableDimensions.indexOf(selectedDimension);
            if (idx >= 0) selectedDimIndex = idx;
            filterStructures();
            refreshRows();
        });
        this.m_142416_(dimensionField);

        // Dim Right Button
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("\u25B6"), b -> {
            if (!hasDimUpgrade()) {
                if (Minecraft.m_91087_().f_91074_ != null)
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                statusMessage = "Dimensional Card required!";
                statusColor = 0xFFFF5555;
                return;
            }
            playClickSound();
            cycleDimension(1);
        }).bounds(left + 270, dimNavY, 18, 16).build());

        // Search Box
        String prevSearch = searchBox != null ? searchBox.m_94155_() : "";
        // The search text was read from the previous box on the line above, before that box is
        // replaced by this new one.
        searchBox = new EditBox(this.f_96547_, left + 12, top + 49, panelWidth - 24, 16, Component.m_237113_("Search"));
        searchBox.m_257771_(Component.m_237113_("Search structure by name / id...").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        searchBox.m_94144_(prevSearch);
        searchBox.m_94151_(s -> {
            filterStructures();
            refreshRows();
        });
        this.m_142416_(searchBox);

        // Initialize
        filterStructures();
        refreshRows();
    }

    /**
     * Adding the size keeps the left operand non-negative before the modulo; with 3 dimensions at
     * index 0 and direction -1, (0 - 1 + 3) % 3 = 2, wrapping to the last one.
     */
    private void cycleDimension(int direction) {
        if (availableDimensions.isEmpty()) return;
        selectedDimIndex = (selectedDimIndex + direction + availableDimensions.size()) % availableDimensions.size();
        selectedDimension = availableDimensions.get(selectedDimIndex);
        if (dimensionField != null) dimensionField.m_94144_(selectedDimension);
        filterStructures();
        refreshRows();
    }

    /**
     * Registers the widget with the screen and records it, so the next refreshRows can remove it.
     */
    private <T extends net.minecraft.client.gui.components.AbstractWidget> T addDynamicWidget(T widget) {
        dynamicWidgets.add(widget);
        return this.m_142416_(widget);
    }

    /**
     * Removes every tracked widget and rebuilds them for the current page, so any change to the
     * list or to scrollOffset must be followed by this call.
     */
    private void refreshRows() {
        // Focus is cleared unless one of the text fields holds it, so typing is not interrupted
        // when row buttons are rebuilt.
        if (this.m_7222_() != searchBox && this.m_7222_() != dimensionField) this.m_7522_(null); // Clear focus

        // Remove existing dynamic buttons
        for (net.minecraft.client.gui.components.AbstractWidget w : dynamicWidgets) {
            this.m_169411_(w);
        }
        dynamicWidgets.clear();

        int panelWidth = 300;
        int panelHeight = 230;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        int listTop = top + 68;
        int rowHeight = 26;

        Player player = Minecraft.m_91087_().f_91074_;
        String currentDim = player != null ? player.m_9236_().m_46472_().m_135782_().toString() : "";
        boolean hasDim = hasDimUpgrade();

        // Never more than four rows; an offset past the end gives a non-positive count and no
        // rows.
        int count = Math.min(ITEMS_PER_PAGE, filteredStructures.size() - scrollOffset);
        for (int i = 0; i < count; i++) {
            int index = scrollOffset + i;
            if (index >= filteredStructures.size()) break;
            
            StructureEntry entry = filteredStructures.get(index);
            int rowY = listTop + i * rowHeight;

            // Is this row cross-dimensional? A row from another dimension is searched there
            String rowDim = listingOtherDimensions ? entry.primaryDimension() : selectedDimension;
            // Rows from a cross-dimension search use their own dimension, and other rows use the
            // selected one. With no player, currentDim is empty, so every row counts as
            // cross-dimensional.
            boolean crossDim = !rowDim.equalsIgnoreCase(currentDim);
            boolean dimLocked = crossDim && !hasDim;

            // Scan/Select Button for this row
            Component btnLabel = dimLocked ? Component.m_237113_("\u00a78Scan\u00a7r") : Component.m_237113_("Scan");

            // Each lambda captures its own entry and rowDim, so the packet sent matches the row
            // that was clicked.
            addDynamicWidget(GadgetButton.gadget(btnLabel, b -> {
                // A locked row still shows its button, greyed by formatting codes in the label,
                // but a click only plays the malfunction sound and sets the status.
                if (dimLocked) {
                    statusMessage = "Dimensional Matrix Card required!";
                    statusColor = 0xFFFF5555;
                    if (Minecraft.m_91087_().f_91074_ != null)
                        Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                    return;
                }

                // Plays the sounds, tells a SetCoordinatesScreen parent to start its scan, sends
                // the structure id and rowDim to the server, and then switches back to the parent.
                playClickSound();

                // Trigger visual scan on main screen if it's SetCoordinatesScreen
                if (parent instanceof SetCoordinatesScreen) {
                    ((SetCoordinatesScreen) parent).startScanning();
                }

                if (Minecraft.m_91087_().f_91074_ != null)
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_DIAL.get(), 1.0f, 1.0f);

                // Send packet to server
                org.VelroTix.ricks_stuff.network.ModMessages.sendToServer(
                    new org.VelroTix.ricks_stuff.network.packet.C2STargetStructurePacket(entry.id(), rowDim)
                );

                // Return to the parent screen
                Minecraft.m_91087_().m_91152_(parent);
            }).bounds(left + panelWidth - 76, rowY + 3, 62, 20)
              .style(dimLocked ? GadgetButton.Style.NORMAL : GadgetButton.Style.PRIMARY)
              .build());
        }

        // Pagination controls
        if (scrollOffset > 0) {
            // The up arrow appears only when rows are hidden above; it moves one row, and the
            // floor at zero guards the lower bound.
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("\u25B2"), b -> {
                scrollOffset = Math.max(0, scrollOffset - 1);
                refreshRows();
            }).bounds(left + panelWidth - 14, listTop + 2, 10, 14).build());
        }

        // With 6 entries, offset 1 gives 1 + 4 < 6, so the down arrow is shown; at offset 2 the
        // last row is already visible and the arrow is hidden.
        if (scrollOffset + ITEMS_PER_PAGE < filteredStructures.size()) {
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("\u25BC"), b -> {
                scrollOffset = scrollOffset + 1;
                refreshRows();
            }).bounds(left + panelWidth - 14, listTop + ITEMS_PER_PAGE * rowHeight - 16, 10, 14).build());
        }

        // Back button
        addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Back"), b -> {
            // Returns to the parent without sending anything.
            playClickSound();
            Minecraft.m_91087_().m_91152_(parent);
        }).bounds(left + (panelWidth - 100) / 2, top + panelHeight - 24, 100, 18).build());
    }

    private void playClickSound() {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    /**
     * A positive delta moves up one row and a negative delta moves down one row, within the same
     * bounds as the arrows. The event is consumed only when the offset changed; otherwise it goes
     * to the superclass.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            refreshRows();
            return true;
        }
        if (delta < 0 && scrollOffset + ITEMS_PER_PAGE < filteredStructures.size()) {
            scrollOffset++;
            refreshRows();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draws the background, panel, header, counter, list and status first, so the superclass call
     * at the end paints the widgets on top.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int panelWidth = 300;
        int panelHeight = 230;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // ── Main Chassis ──
        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);

        // ── Interior Header ──
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 22);
        guiGraphics.m_280056_(this.f_96547_, "STRUCTURE RADAR SCANNER", left + 12, top + 7, 0xFF3DE665, false);

        // Counter
        String totalText = "Found: " + filteredStructures.size();
        // Right-aligned: x = left + 300 - text width - 12.
        int totalW = this.f_96547_.m_92895_(totalText);
        guiGraphics.m_280056_(this.f_96547_, totalText, left + panelWidth - totalW - 12, top + 7, 0xFF36D7E8, false);

        // ── List viewscreen ──
        int listTop = top + 68;
        int rowHeight = 26;
        int listHeight = ITEMS_PER_PAGE * rowHeight;

        GadgetGuiUtils.renderTerminalScreen(guiGraphics, left + 10, listTop, panelWidth - 20, listHeight);

        // ── Draw Structure Entries ──
        if (filteredStructures.isEmpty()) {
            guiGraphics.m_280137_(this.f_96547_, "No structures matched query.", left + panelWidth / 2, listTop + 40, 0xFF8A909C);
        } else {
            // Uses the same paging arithmetic as refreshRows, so each drawn row lines up with its
            // Scan button.
            int count = Math.min(ITEMS_PER_PAGE, filteredStructures.size() - scrollOffset);
            for (int i = 0; i < count; i++) {
                int index = scrollOffset + i;
                if (index >= filteredStructures.size()) break;
                
                StructureEntry entry = filteredStructures.get(index);
                int rowY = listTop + i * rowHeight;

                // Zebra stripes
                int bg = (i % 2 == 0) ? 0x200B2412 : 0x100B2412;
                // Even and odd rows differ only in the alpha of the same colour.
                guiGraphics.m_280509_(left + 12, rowY + 1, left + panelWidth - 12, rowY + rowHeight - 1, bg);

                // Vertical accent stripe
                guiGraphics.m_280509_(left + 12, rowY + 1, left + 14, rowY + rowHeight - 1, entry.badgeColor());

                // Draw Dimension badge text
                String dimBadge = entry.dimBadge();
                guiGraphics.m_280056_(this.f_96547_, dimBadge, left + 18, rowY + 4, entry.badgeColor(), false);

                // Draw Structure Name
                String name = entry.displayName();
                // Names wider than 130 pixels are cut to 124 pixels and followed by an ellipsis,
                // leaving space for the Scan button.
                int maxNameW = panelWidth - 170;
                if (this.f_96547_.m_92895_(name) > maxNameW) {
                    name = this.f_96547_.m_92834_(name, maxNameW - 6) + "\u2026";
                }
                guiGraphics.m_280056_(this.f_96547_, name, left + 62, rowY + 4, 0xFFFFFFFF, false);

                // Draw Structure ID
                String idStr = entry.id();
                int maxIdW = panelWidth - 170;
                if (this.f_96547_.m_92895_(idStr) > maxIdW) {
                    idStr = this.f_96547_.m_92834_(idStr, maxIdW - 6) + "\u2026";
                }
                guiGraphics.m_280056_(this.f_96547_, idStr, left + 18, rowY + 14, 0xFF8A909C, false);
            }
        }

        // ── Status message ──
        if (!statusMessage.isEmpty()) {
            String displayMsg = statusMessage;
            int maxMsgW = panelWidth - 24;
            if (this.f_96547_.m_92895_(displayMsg) > maxMsgW) {
                displayMsg = this.f_96547_.m_92834_(displayMsg, maxMsgW - 6) + "\u2026";
            }
            // Centred 38 pixels above the panel's bottom edge, just above the Back button.
            guiGraphics.m_280137_(this.f_96547_, displayMsg, left + panelWidth / 2, top + panelHeight - 38, statusColor);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Checks run in order, so "nether" wins before "end" and "end" before "overworld"; an
     * unmatched id such as "mymod:sky" gets orange.
     */
    private int getDimColor(String dim) {
        if (dim == null || dim.isEmpty()) return 0xFF00FF66; // Green fallback
        String lower = dim.toLowerCase();
        if (lower.contains("nether")) return 0xFFFF4444;
        if (lower.contains("end")) return 0xFFFF55FF;
        if (lower.contains("overworld")) return 0xFF00FF66;
        if (lower.contains("twilight")) return 0xFF8855FF;
        if (lower.contains("aether")) return 0xFF00E5FF;
        return 0xFFFFB326; // Orange for modded
    }

    /**
     * Modded ids keep the path, drop underscores, uppercase it and fit it to four characters;
     * "mymod:crystal_caves" becomes "[CRYS]" and "mymod:sky" is padded to "[SKY ]".
     */
    private String formatDimensionBadge(String dim) {
        if (dim == null || dim.isEmpty()) return "[OVER]";
        String lower = dim.toLowerCase();
        if (lower.contains("nether")) return "[NETH]";
        if (lower.contains("end")) return "[ END]";
        if (lower.contains("overworld")) return "[OVER]";
        
        // Modded dimension formatting
        String path = lower.contains(":") ? lower.substring(lower.indexOf(":") + 1) : lower;
        String badge = path.replace("_", "").toUpperCase();
        if (badge.length() > 4) {
            badge = badge.substring(0, 4);
        }
        return "[" + String.format("%-4s", badge) + "]"; // Format to 6 characters
    }

    /**
     * Both the charged and the discharged gun item count as a gun; null and empty stacks do not.
     */
    private static boolean isGun(ItemStack s) {
        return s != null && !s.m_41619_() && (s.m_41720_() instanceof PortalGunItem || s.m_41720_() instanceof DischargedPortalGunItem);
    }

    /**
     * Overrides a Screen method so that it always returns false.
     */
    @Override
    public boolean m_7043_() { return false; }
}
