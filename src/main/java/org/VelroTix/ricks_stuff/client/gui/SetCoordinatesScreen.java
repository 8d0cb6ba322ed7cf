/*
 * Lets the player pick a portal gun's custom target: a dimension id, X Y Z coordinates and an
 * optional label, or hand off to player and structure pickers. During setup it finds the gun stack
 * in the given inventory slot or either hand, brings the stack's stored CustomLocation into the
 * working tag, and fills the fields from it or from the player's position. Each successful apply
 * sends a C2SSetCoordinatesPacket, plus a C2SSaveLocationPacket when saving, then writes the same
 * tag into the working tag and the live stack. Targeting another dimension needs the Dimensional
 * upgrade, except for Blender dimension targets, which are exempt when applied. Status text and a
 * scanning flag are set through public callbacks and drawn each frame.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.compat.InfinityCompat;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SSaveLocationPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;
import org.VelroTix.ricks_stuff.portal.BlenderDimensionHelper;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.VelroTix.ricks_stuff.portal.PortalPlacementHelper;

public class SetCoordinatesScreen extends Screen {

    /**
     * Screen that the Back button returns to; it is never modified here.
     */
    private final Screen parent;
    /**
     * Working tag, never null after construction. It receives CustomLocation and Mode on each
     * apply, is passed on to the player and structure pickers, and is also checked for upgrades
     * when the live stack lacks them.
     */
    private final CompoundTag gunNbt;
    /**
     * Inventory slot to look in first; a negative or out-of-range value skips that lookup and
     * falls through to the hand checks.
     */
    private final int slotIndex;
    /**
     * Gun stack resolved during setup, or null when no gun item is found;
     * updateLocalCustomLocation writes into it directly.
     */
    private ItemStack gunStack;

    // Dimension picker state
    private final List<String> availableDimensions = new ArrayList<>();
    /**
     * Position of selectedDimension in availableDimensions. It is reset to 0 when the text is not
     * in the list, so cycling from a custom id starts from the first entry's neighbours.
     */
    private int selectedDimIndex = 0;
    /**
     * Holds dimension text as typed, which may lack a namespace or be Infinity text; it is only
     * normalized inside tryApplyCoordinates.
     */
    private String selectedDimension = "minecraft:overworld";

    // Input fields
    private EditBox coordsField;
    private EditBox nameField;
    private EditBox dimensionField; // Manual dimension input field

    // State
    private String statusMessage = "";
    /**
     * Green (0x55FF55) marks success and red (0xFF5555) marks errors throughout the screen.
     */
    private int statusColor = 0x55FF55;

    // Scanner spinner state
    private boolean isScanning = false;

    /**
     * Stores the parent and slot; all widget building and gun lookup happen later, in the
     * overridden setup method.
     */
    public SetCoordinatesScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Set Coordinates & Dimension"));
        this.parent = parent;
        // gunNbt may be null; fall back to an empty working tag
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
    }

    // ── Status callbacks ──────────────────────────────────────────────────

    public void setStatusMessage(String msg, int color) {
        // Clearing the flag matters because rendering shows the scanning text in preference to any
        // status message.
        this.isScanning = false;
        this.statusMessage = msg != null ? msg : "";
        this.statusColor = color;
    }

    /**
     * Empties the message so nothing stale shows once the scan callback clears the flag.
     */
    public void startScanning() {
        this.isScanning = true;
        this.statusMessage = "";
    }

    // Applies a structure scan result to the fields, the status line and the gun's target.
    public void onStructureFound(boolean success, String structureName, double x, double y, double z, String dimension) {
        // The scan result ends the spinner whether it succeeded or not.
        this.isScanning = false;
        if (success) {
            this.selectedDimension = dimension;
            if (dimensionField != null) dimensionField.m_94144_(dimension);

            // Fill coordinate field
            if (coordsField != null) {
                // The int casts truncate toward zero, so x = -12.7 shows as -12 while the stored
                // tag keeps -12.7.
                coordsField.m_94144_((int) x + " " + (int) y + " " + (int) z);
            }
            if (nameField != null) {
                nameField.m_94144_("Structure: " + structureName);
            }
            String dimTitle = PortalPlacementHelper.formatDimensionName(dimension);
            this.statusMessage = "Target locked: " + (int) x + " " + (int) y + " " + (int) z + " [" + dimTitle + "]";
            this.statusColor = 0x55FF55;

            // Store the result as the gun's custom location
            CompoundTag locTag = new CompoundTag();
            // Rounds to one decimal: 123.456 * 10 = 1234.56, Math.round gives 1235, divided by 10
            // gives 123.5.
            locTag.m_128347_("X", Math.round(x * 10.0) / 10.0);
            locTag.m_128347_("Y", Math.round(y * 10.0) / 10.0);
            locTag.m_128347_("Z", Math.round(z * 10.0) / 10.0);
            locTag.m_128359_("Dimension", dimension);
            // RawText mirrors Dimension so that reopening the screen restores this id into the
            // dimension field.
            locTag.m_128359_("RawText", dimension);
            locTag.m_128359_("Name", "Structure: " + structureName);
            // Also switches the working tag and stack to custom mode and fills in SafePlacement.
            updateLocalCustomLocation(locTag);
        } else {
            // On failure the fields, the working tag and the gun keep their previous values.
            this.statusMessage = "No structure found nearby!";
            this.statusColor = 0xFF5555;
        }
    }

    // ── Upgrade Querying ──────────────────────────────────────────────────────
    private boolean hasDimUpgrade() {
        // True when either the live stack or the working tag carries the card, so a card present
        // only in the passed-in tag is enough.
        return (gunStack != null && PortalGunItem.hasUpgrade(gunStack, UpgradeType.DIMENSIONAL))
                || PortalGunItem.hasUpgrade(gunNbt, UpgradeType.DIMENSIONAL);
    }

    private boolean hasPlayerLocUpgrade() {
        return (gunStack != null && PortalGunItem.hasUpgrade(gunStack, UpgradeType.PLAYER_LOCATOR))
                || PortalGunItem.hasUpgrade(gunNbt, UpgradeType.PLAYER_LOCATOR);
    }

    private boolean hasStructureScannerUpgrade() {
        return (gunStack != null && PortalGunItem.hasUpgrade(gunStack, UpgradeType.STRUCTURE_SCANNER))
                || PortalGunItem.hasUpgrade(gunNbt, UpgradeType.STRUCTURE_SCANNER);
    }

    // ── Build dimension list ───────────────────────────────────────────────

    private void populateDimensions() {
        // Cleared first so that a repeated call rebuilds the list instead of appending to it.
        availableDimensions.clear();
        Minecraft mc = Minecraft.m_91087_();
        // Without a connection the list holds only the three vanilla ids added below.
        if (mc.m_91403_() != null) {
            Set<ResourceKey<Level>> levels = mc.m_91403_().m_105151_();
            for (ResourceKey<Level> key : levels) {
                String id = key.m_135782_().toString();
                // Duplicate ids are skipped, so each id appears once.
                if (!availableDimensions.contains(id)) {
                    availableDimensions.add(id);
                }
            }
        }
        // Ensure vanilla defaults exist
        if (!availableDimensions.contains("minecraft:overworld"))   availableDimensions.add("minecraft:overworld");
        // Nether and End are added even when the connection does not report them, so cycling
        // always reaches them.
        if (!availableDimensions.contains("minecraft:the_nether"))  availableDimensions.add("minecraft:the_nether");
        if (!availableDimensions.contains("minecraft:the_end"))     availableDimensions.add("minecraft:the_end");


        // Sort prioritizing vanilla targets at top, then alphabetically
        availableDimensions.sort((first, second) -> {
            // Orders by rank, then case-insensitively: [abc:alpha, minecraft:the_end, mymod:zeta,
            // minecraft:overworld] becomes overworld, the_end, abc:alpha, mymod:zeta.
            int rankA = getDimensionRank(first);
            int rankB = getDimensionRank(second);
            if (rankA != rankB) {
                return Integer.compare(rankA, rankB);
            }
            return first.compareToIgnoreCase(second);
        });

        // Keeps the index aligned with the current text; -1 means the text is not a listed id.
        selectedDimIndex = availableDimensions.indexOf(selectedDimension);
        if (selectedDimIndex < 0) {
            selectedDimIndex = 0; // a dimension text that is no loaded level (custom, Infinity) stays selected
        }
    }

    /**
     * Ranks overworld 0, nether 1 and end 2; the bare names share those ranks. Every other id gets
     * 10, so they tie and fall back to alphabetical order.
     */
    private int getDimensionRank(String dim) {
        if (dim.equals("minecraft:overworld")) return 0;
        if (dim.equals("minecraft:the_nether") || dim.equals("the_nether") || dim.equals("nether")) return 1;
        if (dim.equals("minecraft:the_end") || dim.equals("the_end") || dim.equals("end")) return 2;
        return 10;
    }

    // ── Layout ─────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        // The steps run in a fixed order: find the gun, resolve the dimension and coordinates,
        // enforce the card, build the list, then create the widgets that read those values.
        super.m_7856_();

        // 1. Load current gun item & old context
        Player p = Minecraft.m_91087_().f_91074_;
        // With no player, gunStack stays unresolved and the coordinates default to 0 64 0.
        if (p != null) {
            // The bounds check against the container size keeps the slot lookup from going out of
            // range.
            if (slotIndex >= 0 && slotIndex < p.m_150109_().m_6643_()) {
                gunStack = p.m_150109_().m_8020_(slotIndex);
            }
            // If the slot held no gun, p.m_21205_() is tried, then p.m_21206_(); gunStack is
            // cleared when neither is a gun.
            if (gunStack == null || !isGun(gunStack)) {
                if (isGun(p.m_21205_())) {
                    gunStack = p.m_21205_();
                } else if (isGun(p.m_21206_())) {
                    gunStack = p.m_21206_();
                } else {
                    gunStack = null;
                }
            }
            // Copy the stack's stored location into the working tag
            if (gunStack != null && gunStack.m_41782_()) {
                CompoundTag tag = gunStack.m_41783_();
                if (tag != null && tag.m_128441_("CustomLocation")) {
                    // The stack's stored location replaces any CustomLocation the caller passed
                    // in, so the fields show what the gun actually holds.
                    gunNbt.m_128365_("CustomLocation", tag.m_128469_("CustomLocation").m_6426_());
                }
            }
            // Default selection to active client dimension if uninitialized
            if (selectedDimension.equals("minecraft:overworld")) {
                selectedDimension = p.m_9236_().m_46472_().m_135782_().toString();
            }
        }

        // Enforce upgrade requirements for initial manual dimension text box!
        if (!hasDimUpgrade() && p != null) {
            selectedDimension = p.m_9236_().m_46472_().m_135782_().toString();
        }

        // Coordinates defaults matching active player or stored tag
        double initX = (p != null ? Math.round(p.m_20185_()) : 0);
        double initY = (p != null ? Math.round(p.m_20186_()) : 64);
        double initZ = (p != null ? Math.round(p.m_20189_()) : 0);
        // A stored location overrides the player position. RawText is preferred because it keeps
        // the text as typed, and for Blender targets Dimension holds a fixed value instead.
        if (gunNbt.m_128441_("CustomLocation")) {
            CompoundTag custom = gunNbt.m_128469_("CustomLocation");
            initX = custom.m_128459_("X");
            initY = custom.m_128459_("Y");
            initZ = custom.m_128459_("Z");
            if (custom.m_128441_("RawText") && !custom.m_128461_("RawText").isEmpty()) {
                selectedDimension = custom.m_128461_("RawText");
            } else if (custom.m_128441_("Dimension")) {
                selectedDimension = custom.m_128461_("Dimension");
            }
        }

        // Enforce upgrade requirements for loaded text!
        if (!hasDimUpgrade() && p != null) {
            selectedDimension = p.m_9236_().m_46472_().m_135782_().toString();
        }

        // Runs after selectedDimension is final so that selectedDimIndex matches it.
        populateDimensions();

        // These panel sizes must match the ones in the render method, or the drawn labels and the
        // widgets fall out of line.
        int panelWidth = 290;
        int panelHeight = 225;
        // Centres the panel: a 480-pixel-wide screen gives left = (480 - 290) / 2 = 95.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // ── Dimension selector row ─────────────────────────────────────────
        int dimNavY = top + 36;
        
        // Dim Prev Chevron
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("◀"), b -> {
            // Without the card the chevron plays the malfunction sound, shows the error and
            // returns without cycling.
            if (!hasDimUpgrade()) {
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                }
                statusMessage = "Dimensional Card required!";
                statusColor = 0xFF5555;
                return;
            }
            playClickSound();
            cycleDimension(-1);
        }).bounds(left + 15, dimNavY, 20, 18).build());

        // Dimension manual EditBox
        this.dimensionField = new EditBox(
                this.f_96547_, left + 38, dimNavY, 214, 18,
                Component.m_237113_("Dimension ID")
        );
        // Caps the dimension text at 64 characters.
        this.dimensionField.m_94199_(64);
        this.dimensionField.m_94144_(selectedDimension);
        // The hint text only mentions Infinity when that mod is loaded.
        if (InfinityCompat.isLoaded()) {
            this.dimensionField.m_257771_(Component.m_237113_("Dimension ID or Infinity text...")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        // Runs on every edit. The card check here only warns and still accepts the text;
        // tryApplyCoordinates is where a foreign dimension is actually refused.
        this.dimensionField.m_94151_(text -> {
            String trimmed = text.trim();
            
            // Warn when another dimension is typed without the Dimensional Card
            if (!hasDimUpgrade() && Minecraft.m_91087_().f_91074_ != null) {
                String currentDim = Minecraft.m_91087_().f_91074_.m_9236_().m_46472_().m_135782_().toString();
                if (!trimmed.isEmpty() && !trimmed.equalsIgnoreCase(currentDim)) {
                    statusMessage = "Dimensional Card required!";
                    statusColor = 0xFF5555;
                }
            }

            selectedDimension = trimmed;
            // The index moves only on an exact match with a listed id; otherwise it keeps its old
            // value, so the chevrons continue from the last listed entry.
            int idx = availableDimensions.indexOf(trimmed);
            if (idx >= 0) {
                selectedDimIndex = idx;
            }
        });
        this.m_142416_(this.dimensionField);

        // Dim Next Chevron
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("▶"), b -> {
            if (!hasDimUpgrade()) {
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                }
                statusMessage = "Dimensional Card required!";
                statusColor = 0xFF5555;
                return;
            }
            playClickSound();
            cycleDimension(1);
        }).bounds(left + 255, dimNavY, 20, 18).build());

        // ── Coordinates input field ──────────────────────────────────────────
        int coordsY = top + 68;
        this.coordsField = new EditBox(
                this.f_96547_, left + 15, coordsY, 204, 18,
                Component.m_237113_("Coordinates")
        );
        // The int casts drop decimals, so a stored X of 123.5 shows as 123.
        this.coordsField.m_94144_((int) initX + " " + (int) initY + " " + (int) initZ);
        this.coordsField.m_257771_(Component.m_237113_("X Y Z (e.g. 100 64 -200)...")
                .m_130940_(ChatFormatting.DARK_GRAY));
        this.m_142416_(this.coordsField);
        // Reads the current position of the player captured during setup. With no player the
        // button only clicks; otherwise it also snaps the dimension to the player's level and
        // clears the status.
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("GPS"), b -> {
            playClickSound();
            if (p != null) {
                coordsField.m_94144_((int) p.m_20185_() + " " + (int) p.m_20186_() + " " + (int) p.m_20189_());
                selectedDimension = p.m_9236_().m_46472_().m_135782_().toString();
                selectedDimIndex = availableDimensions.indexOf(selectedDimension);
                if (selectedDimIndex < 0) selectedDimIndex = 0;
                if (dimensionField != null) {
                    dimensionField.m_94144_(selectedDimension);
                }
                statusMessage = "";
                statusColor = 0x55FF55;
            }
        }).bounds(left + 225, coordsY, 50, 18).build());

        // ── Name input field (optional to save) ────────────────────────────
        int nameY = top + 102;
        this.nameField = new EditBox(
                this.f_96547_, left + 15, nameY, 260, 18,
                Component.m_237113_("Name")
        );
        this.nameField.m_257771_(Component.m_237113_("Custom location label (optional)...")
                .m_130940_(ChatFormatting.DARK_GRAY));
        this.m_142416_(this.nameField);

        // ── Action Buttons row 1 ──────────────────────────────────────────
        int actRow1Y = top + 130;
        // The three buttons call tryApplyCoordinates with (false, false), (true, false) and
        // (false, true); Save never targets spawn.
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Lock Coords"), b -> {
            playClickSound();
            tryApplyCoordinates(false, false);
        }).bounds(left + 15, actRow1Y, 84, 20).style(GadgetButton.Style.PRIMARY).build());

        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Target Spawn"), b -> {
            playClickSound();
            tryApplyCoordinates(true, false);
        }).bounds(left + 103, actRow1Y, 96, 20).style(GadgetButton.Style.PRIMARY).build());

        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Save"), b -> {
            playClickSound();
            tryApplyCoordinates(false, true);
        }).bounds(left + 203, actRow1Y, 72, 20).build());

        // ── Action Buttons row 2 ──────────────────────────────────────────
        int actRow2Y = top + 172;
        // The greyed label is chosen once when the widgets are built; the click handler checks the
        // card again.
        boolean hasPlayerLoc = hasPlayerLocUpgrade();
        Component targetPlayerLabel = hasPlayerLoc
                ? Component.m_237113_("Target Player")
                : Component.m_237113_(ChatFormatting.DARK_GRAY + "Target Player" + ChatFormatting.RESET);
        
        this.m_142416_(GadgetButton.gadget(targetPlayerLabel, b -> {
            if (!hasPlayerLocUpgrade()) {
                statusMessage = "Player Locator Card required!";
                statusColor = 0xFF5555;
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                }
                return;
            }
            // Server config can disable player targeting even when the card is present; it is
            // checked after the card.
            if (!Config.allowPlayerTargeting) {
                statusMessage = Component.m_237115_("message.ricks_stuff.player_targeting_disabled").getString();
                statusColor = 0xFF5555;
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                }
                return;
            }
            playClickSound();
            // Passes this screen as the parent, together with the working tag and slot.
            Minecraft.m_91087_().m_91152_(new SelectPlayerScreen(this, gunNbt, slotIndex));
        }).bounds(left + 15, actRow2Y, 92, 20).build());

        boolean hasStructScanner = hasStructureScannerUpgrade();
        Component targetStructLabel = hasStructScanner
                ? Component.m_237113_("Target Struct")
                : Component.m_237113_(ChatFormatting.DARK_GRAY + "Target Struct" + ChatFormatting.RESET);

        this.m_142416_(GadgetButton.gadget(targetStructLabel, b -> {
            if (!hasStructureScannerUpgrade()) {
                statusMessage = "Structure Scanner Card required!";
                statusColor = 0xFF5555;
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                }
                return;
            }
            playClickSound();
            Minecraft.m_91087_().m_91152_(new SelectStructureScreen(this, gunNbt, slotIndex));
        }).bounds(left + 111, actRow2Y, 92, 20).build());

        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Back"), b -> {
            playClickSound();
            // Returns without sending anything, so unapplied field edits are dropped.
            Minecraft.m_91087_().m_91152_(parent);
        }).bounds(left + 207, actRow2Y, 68, 20).build());
    }

    /**
     * Wraps in both directions: at index 0 of 5 entries, (0 - 1 + 5) % 5 = 4. Adding the size
     * keeps the sum non-negative for steps of ±1.
     */
    private void cycleDimension(int direction) {
        if (availableDimensions.isEmpty()) return;
        selectedDimIndex = (selectedDimIndex + direction + availableDimensions.size())
                % availableDimensions.size();
        selectedDimension = availableDimensions.get(selectedDimIndex);
        if (dimensionField != null) {
            dimensionField.m_94144_(selectedDimension);
        }
    }

    /** Formatted display name of currently selected dimension. */
    private String getFormattedSelectedDim() {
        // Prefers the live field text over selectedDimension; empty text is shown as the
        // overworld.
        String dim = dimensionField != null ? dimensionField.m_94155_().trim() : this.selectedDimension;
        return PortalPlacementHelper.formatDimensionName(dim.isEmpty() ? "minecraft:overworld" : dim);
    }

    // ── Apply coordinates to gun ──────────────────────────────────────────

    private void tryApplyCoordinates(boolean isWorldSpawn, boolean saveToLocations) {
        // Normalizes the text: empty becomes minecraft:overworld, "nether" becomes
        // minecraft:the_nether, "end" becomes minecraft:the_end, and "foo" becomes minecraft:foo
        // unless Infinity is loaded. Text with a colon and Blender dimension text are left as they
        // are.
        String rawDim = dimensionField != null ? dimensionField.m_94155_().trim() : this.selectedDimension;
        if (rawDim.isEmpty()) {
            rawDim = "minecraft:overworld";
        } else if (!rawDim.contains(":") && !BlenderDimensionHelper.isBlenderDimension(rawDim)) {
            String lower = rawDim.toLowerCase();
            if (lower.equals("overworld") || lower.equals("the_nether") || lower.equals("nether") || lower.equals("the_end") || lower.equals("end")) {
                rawDim = "minecraft:" + (lower.equals("nether") ? "the_nether" : (lower.equals("end") ? "the_end" : lower));
            } else {
                if (!InfinityCompat.isLoaded()) {
                    rawDim = "minecraft:" + rawDim;
                }
            }
        }

        // If the player does not have the Dimensional Card, verify they are NOT targeting a different dimension!
        // Blender dimension targets are exempt from this restriction.
        if (!hasDimUpgrade() && !BlenderDimensionHelper.isBlenderDimension(rawDim)) {
            // If there is no client or no player, the check is skipped.
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                String currentDim = this.f_96541_.f_91074_.m_9236_().m_46472_().m_135782_().toString();
                if (!rawDim.equalsIgnoreCase(currentDim)) {
                    this.selectedDimension = currentDim;
                    if (this.dimensionField != null) {
                        this.dimensionField.m_94144_(currentDim);
                    }
                    this.statusMessage = "Dimensional Card required!";
                    this.statusColor = 0xFF5555;
                    this.f_96541_.f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                    return;
                }
            }
        }
        // From here on the packets and tags carry the normalized id.
        this.selectedDimension = rawDim;
        // The title is formatted from the field text as typed (for example "nether"), not from the
        // normalized id.
        String dimTitle = getFormattedSelectedDim();

        // Blender targets ignore the coordinates field and always use 0 0 0. The tag stores the
        // fixed "blenders_dimension" as Dimension and the typed text as RawText.
        if (BlenderDimensionHelper.isBlenderDimension(rawDim)) {
            // Target the core Blender Dimension space coordinates
            ModMessages.sendToServer(new C2SSetCoordinatesPacket(0, 0, 0, this.selectedDimension, false));

            CompoundTag locTag = new CompoundTag();
            locTag.m_128347_("X", 0);
            locTag.m_128347_("Y", 0);
            locTag.m_128347_("Z", 0);
            locTag.m_128359_("Dimension", "blenders_dimension");
            locTag.m_128359_("RawText", this.selectedDimension);
            locTag.m_128379_("IsWorldSpawn", false);
            locTag.m_128359_("Name", "Blender Dimension");
            updateLocalCustomLocation(locTag);

            // A blank label falls back to "Blender Dimension".
            if (saveToLocations) {
                String name = nameField.m_94155_().trim();
                if (name.isEmpty()) {
                    name = "Blender Dimension";
                }
                ModMessages.sendToServer(new C2SSaveLocationPacket(
                        name, 0, 0, 0, this.selectedDimension));
            }

            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5496_(ModSounds.UI_DIAL.get(), 1.0f, 1.0f);
            }
            this.statusMessage = "Target locked: [Blender Dimension]";
            this.statusColor = 0x55FF55;
            return;
        }

        // Spawn defaults to 0 64 0. The End uses 100 49 0 and the Nether 0 64 0, and other
        // dimensions read the client level's m_220360_() position only when that level is the
        // target.
        if (isWorldSpawn) {
            double spawnX = 0, spawnY = 64, spawnZ = 0;

            // Fixed spawn hints for the End and the Nether
            String lowerDim = rawDim.toLowerCase();
            if (lowerDim.equals("the_end") || lowerDim.equals("end") || lowerDim.equals("minecraft:the_end")) {
                spawnX = 100;
                spawnY = 49;
                spawnZ = 0;
            } else if (lowerDim.equals("the_nether") || lowerDim.equals("nether") || lowerDim.equals("minecraft:the_nether")) {
                spawnX = 0;
                spawnY = 64;
                spawnZ = 0;
            } else {
                // If viewing world spawn of the dimension the player is currently standing in, query client level!
                if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
                    String clientDim = this.f_96541_.f_91073_.m_46472_().m_135782_().toString();
                    if (clientDim.equals(rawDim)) {
                        BlockPos sp = this.f_96541_.f_91073_.m_220360_();
                        spawnX = sp.m_123341_();
                        spawnY = sp.m_123342_();
                        spawnZ = sp.m_123343_();
                    }
                }
            }

            // Shows the chosen spawn coordinates in the field so the player sees what was locked.
            if (coordsField != null) {
                coordsField.m_94144_((int) spawnX + " " + (int) spawnY + " " + (int) spawnZ);
            }

            // The final true marks the target as a world spawn.
            ModMessages.sendToServer(new C2SSetCoordinatesPacket(
                    spawnX, spawnY, spawnZ, this.selectedDimension, true));

            CompoundTag locTag = new CompoundTag();
            locTag.m_128347_("X", spawnX);
            locTag.m_128347_("Y", spawnY);
            locTag.m_128347_("Z", spawnZ);
            locTag.m_128359_("Dimension", this.selectedDimension);
            locTag.m_128359_("RawText", this.selectedDimension);
            locTag.m_128379_("IsWorldSpawn", true);
            locTag.m_128359_("Name", dimTitle + " (Spawn)");
            updateLocalCustomLocation(locTag);

            if (saveToLocations) {
                String name = nameField.m_94155_().trim();
                if (name.isEmpty()) {
                    name = dimTitle + " (Spawn)";
                }
                ModMessages.sendToServer(new C2SSaveLocationPacket(
                        name, spawnX, spawnY, spawnZ, this.selectedDimension));
            }

            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5496_(ModSounds.UI_DIAL.get(), 1.0f, 1.0f);
            }
            this.statusMessage = "Target locked: [" + dimTitle + "] World Spawn";
            this.statusColor = 0x55FF55;
            return;
        }

        try {
            // Splits on runs of commas and whitespace, so "100, 64, -200" gives three tokens and
            // any extras are ignored. An empty field splits into one empty token and fails the
            // length check.
            String coordsText = coordsField != null ? coordsField.m_94155_().trim() : "";
            String[] tokens = coordsText.split("[,\\s]+");
            if (tokens.length < 3) {
                statusMessage = "Enter X Y Z separated by space!";
                statusColor = 0xFF5555;
                if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                    this.f_96541_.f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                }
                return;
            }

            // A non-numeric token throws NumberFormatException, which is caught below before any
            // packet is sent.
            double x = Double.parseDouble(tokens[0]);
            double y = Double.parseDouble(tokens[1]);
            double z = Double.parseDouble(tokens[2]);

            // Y must lie in -64 to 320 inclusive; X and Z have no bounds here.
            if (y < -64 || y > 320) {
                statusMessage = "Y must be between -64 and 320";
                statusColor = 0xFF5555;
                if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                    this.f_96541_.f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                }
                return;
            }

            // Send apply packet to server
            ModMessages.sendToServer(new C2SSetCoordinatesPacket(
                    x, y, z, this.selectedDimension, false));

            // Update local working NBT
            CompoundTag locTag = new CompoundTag();
            locTag.m_128347_("X", x);
            locTag.m_128347_("Y", y);
            locTag.m_128347_("Z", z);
            locTag.m_128359_("Dimension", this.selectedDimension);
            locTag.m_128359_("RawText", this.selectedDimension);
            locTag.m_128379_("IsWorldSpawn", false);
            // The default label is the title plus truncated coordinates, for example title + "
            // (100, 64, -200)".
            locTag.m_128359_("Name", dimTitle + " (" + (int) x + ", " + (int) y + ", " + (int) z + ")");
            updateLocalCustomLocation(locTag);

            // Send save to location map packet to server if "Save" clicked
            if (saveToLocations) {
                String name = nameField.m_94155_().trim();
                if (name.isEmpty()) {
                    name = dimTitle + " (" + (int) x + ", " + (int) y + ", " + (int) z + ")";
                }
                ModMessages.sendToServer(new C2SSaveLocationPacket(
                        name, x, y, z, this.selectedDimension));
            }

            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5496_(ModSounds.UI_DIAL.get(), 1.0f, 1.0f);
            }
            this.statusMessage = "Target locked: " + (int) x + " " + (int) y + " " + (int) z + " [" + dimTitle + "]";
            this.statusColor = 0x55FF55;

        } catch (NumberFormatException e) {
            statusMessage = "Error: Invalid coordinates!";
            statusColor = 0xFF5555;
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
            }
        }
    }

    /** Helper to update both the active screen copy and the in-hand gun instance. */
    private void updateLocalCustomLocation(CompoundTag locTag) {
        // None of the callers set SafePlacement, so the earlier setting from the working tag
        // carries over, with true as the default.
        if (!locTag.m_128441_("SafePlacement")) {
            boolean currentVal = true;
            if (gunNbt.m_128441_("SafePlacement")) {
                currentVal = gunNbt.m_128471_("SafePlacement");
            }
            locTag.m_128379_("SafePlacement", currentVal);
        }
        // Replaces the whole CustomLocation, so keys from an earlier location do not survive.
        gunNbt.m_128365_("CustomLocation", locTag);
        gunNbt.m_128359_("Mode", PortalMode.CUSTOM.getName());
        // When no gun stack was found, only the working tag changes.
        if (gunStack != null) {
            PortalGunItem.setCustomLocation(gunStack, locTag);
            PortalGunItem.setMode(gunStack, PortalMode.CUSTOM);
        }
    }

    // ── Audio helper ────────────────────────────────────────────────────

    private void playClickSound() {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    // ── Rendering ────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        // Same panel geometry as the layout, so the text lines up with the widgets.
        int panelWidth = 290;
        int panelHeight = 225;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Render chassis background
        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);

        // Render header panel plate
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 22);
        guiGraphics.m_280056_(this.f_96547_, "DIMENSIONAL COORDINATE TRANSMITTER",
                left + 12, top + 7, 0xFF3DE665, false);

        // Dimension display (at top 26)
        boolean hasDim = hasDimUpgrade();
        // Without the card the dimension always shows as the current one, tagged "(Current)".
        if (!hasDim) {
            guiGraphics.m_280056_(this.f_96547_,
                    "Target Dim: §e" + getFormattedSelectedDim() + " §7(Current)§r", left + 15, top + 26, 0xFF8A909C, false);
        } else {
            String dimCounter;
            // A listed id shows its 1-based position, for example " (2/5)". Unlisted text is
            // tagged as Infinity or Custom, depending on whether that mod is loaded.
            if (availableDimensions.contains(selectedDimension)) {
                dimCounter = " (" + (availableDimensions.indexOf(selectedDimension) + 1)
                        + "/" + availableDimensions.size() + ")";
            } else if (InfinityCompat.isLoaded()) {
                dimCounter = " §d[Infinity Universe]§r";
            } else {
                dimCounter = " [Custom]";
            }
            guiGraphics.m_280056_(this.f_96547_,
                    "Target Dim: §e" + getFormattedSelectedDim() + "§r" + dimCounter, left + 15, top + 26, 0xFF8A909C, false);
        }

        // Label above coordinates field (top 57)
        guiGraphics.m_280056_(this.f_96547_, "Coordinates (X Y Z)",
                left + 15, top + 57, 0xFF8A909C, false);

        // Label above name field (top 91)
        guiGraphics.m_280056_(this.f_96547_, "Location Label (Optional)",
                left + 15, top + 91, 0xFF8A909C, false);

        // Scanner progress indicator (top 156)
        if (isScanning) {
            // Steps through 0 to 3 every 400 ms, adding one dot per step; a full cycle takes 1.6
            // seconds.
            int dots = (int) ((System.currentTimeMillis() / 400) % 4);
            String scanText = "Scanning" + switch (dots) {
                case 1 -> ".";
                case 2 -> "..";
                case 3 -> "...";
                default -> "";
            };
            guiGraphics.m_280137_(this.f_96547_, "§e" + scanText,
                    left + panelWidth / 2, top + 156, 0xFFFFCC00);
        } else if (!statusMessage.isEmpty()) {
            // Truncate long status messages with an ellipsis
            String displayMsg = statusMessage;
            // Messages wider than 266 pixels are cut to 260 pixels and given an ellipsis.
            int maxMsgWidth = panelWidth - 24;
            if (this.f_96547_.m_92895_(displayMsg) > maxMsgWidth) {
                displayMsg = this.f_96547_.m_92834_(displayMsg, maxMsgWidth - 6) + "…";
            }
            guiGraphics.m_280137_(this.f_96547_, displayMsg,
                    left + panelWidth / 2, top + 156, statusColor);
        }

        // Called last so the widgets are drawn over the panel and labels.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Accepts both charged and discharged gun items; null and empty stacks are not guns.
     */
    private static boolean isGun(ItemStack stack) {
        return stack != null && !stack.m_41619_()
                && (stack.m_41720_() instanceof PortalGunItem
                 || stack.m_41720_() instanceof DischargedPortalGunItem);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
