/*
 * Shows a control panel for a portal gun the player holds, reading its state from the live
 * inventory stack when one can be found and from the NBT given at construction otherwise. Button
 * setup resolves the stack once to size labels and to decide whether the memory-card button does
 * anything. Each handler that opens a sub-screen resolves the stack again first, so the sub-screen
 * gets the newest tag. The eject and close-portals actions only send packets to the server. The
 * render pass re-resolves the stack every frame and draws charge, mode, device number, expansions,
 * memory card and target from that stack or its tag.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.init.ModItems;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SCloseAllPortalsPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SDismountGunPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SEjectMemoryCardPacket;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.VelroTix.ricks_stuff.portal.PortalPlacementHelper;

/**
 * Keeps a fallback tag and the last stack found; findGunStack replaces gunStack, so it may be null
 * or a different object between calls.
 */
public class PortalGunScreen extends Screen {
    private final CompoundTag gunNbt;
    private final int slotIndex;
    private ItemStack gunStack;

    public PortalGunScreen(CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Portal Gun Interface"));
        // A null tag is replaced with an empty one, so getUpdatedNbt never returns null and the
        // tag reads below fall back to their defaults.
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
    }

    /**
     * A slot of -1 fails the range check in findGunStack, so this form only ever looks at the two
     * hand slots.
     */
    public PortalGunScreen() {
        this(new CompoundTag(), -1);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        findGunStack();

        // The panel is centred: with a 480 by 300 area, left = (480 - 280) / 2 = 100 and top =
        // (300 - 236) / 2 = 32. The render method repeats these sizes, so both places must change
        // together.
        int panelWidth = 280;
        int panelHeight = 236;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // --- BUTTON GRID (2 Columns x 4 Rows, plus Exit) ---
        int btnWidth = 125;
        int btnHeight = 18;
        int col1X = left + 12;
        // The right column sits 12 pixels in from the panel's right edge: with left = 100, col2X =
        // 100 + 280 - 125 - 12 = 243. The rows below are 21 pixels apart, which leaves a 3-pixel
        // gap under each 18-pixel button.
        int col2X = left + panelWidth - btnWidth - 12;
        
        // Derive card state from the live stack when available, falling back to the stored NBT
        boolean hasCard = (gunStack != null && PortalGunItem.hasMemoryCard(gunStack)) || getUpdatedNbt().m_128471_("HasMemoryCard");
        // The count is read once here, so the Expansions label keeps this number until the buttons
        // are built again.
        List<UpgradeType> upgrades = gunStack != null ? PortalGunItem.getUpgrades(gunStack) : PortalGunItem.getUpgrades(getUpdatedNbt());
        int upgradeCount = upgrades.size();

        // Row 1 (Top Y)
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Saved Locations"), b -> {
            playClickSound();
            // Hands this screen, the newest tag and the slot index to the sub-screen; the other
            // sub-screen buttons follow the same pattern.
            findGunStack();
            Minecraft.m_91087_().m_91152_(new SavedLocationsScreen(this, getUpdatedNbt(), slotIndex));
        }).bounds(col1X, top + 114, btnWidth, btnHeight).build());

        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Settings"), b -> {
            playClickSound();
            // The client's stack is a new object after each server sync: hand on the one held now
            findGunStack();
            Minecraft.m_91087_().m_91152_(new SettingsScreen(this, getUpdatedNbt(), slotIndex));
        }).bounds(col2X, top + 114, btnWidth, btnHeight).build());

        // Row 2
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Set Coordinates"), b -> {
            playClickSound();
            findGunStack();
            Minecraft.m_91087_().m_91152_(new SetCoordinatesScreen(this, getUpdatedNbt(), slotIndex));
        }).bounds(col1X, top + 135, btnWidth, btnHeight).build());

        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Expansions (" + upgradeCount + "/" + PortalGunItem.getMaxUpgrades() + ")"), b -> {
            playClickSound();
            findGunStack();
            Minecraft.m_91087_().m_91152_(new UpgradesScreen(this, getUpdatedNbt(), slotIndex));
        }).bounds(col2X, top + 135, btnWidth, btnHeight).build());

        // Row 3
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Protocol Mode"), b -> {
            playClickSound();
            findGunStack();
            Minecraft.m_91087_().m_91152_(new SelectModeScreen(this, getUpdatedNbt(), slotIndex));
        }).bounds(col1X, top + 156, btnWidth, btnHeight).build());

        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Eject Fluid Tube"), b -> {
            playClickSound();
            // Sends a packet with no fields and closes the screen without touching the local stack
            // or tag.
            ModMessages.sendToServer(new C2SDismountGunPacket());
            this.m_7379_();
        }).bounds(col2X, top + 156, btnWidth, btnHeight).build());

        // Row 4
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Close All Portals"), b -> {
            playClickSound();
            // Unlike the two eject actions, this one leaves the screen open.
            ModMessages.sendToServer(new C2SCloseAllPortalsPacket());
        }).bounds(col1X, top + 177, btnWidth, btnHeight).style(GadgetButton.Style.DANGER).build());

        // hasCard is true if either the live stack reports a card or the tag's HasMemoryCard flag
        // is set.
        if (hasCard) {
            this.m_142416_(GadgetButton.gadget(Component.m_237115_("gui.ricks_stuff.eject_memory_card"), b -> {
                playClickSound();
                ModMessages.sendToServer(new C2SEjectMemoryCardPacket());
                this.m_7379_();
            }).bounds(col2X, top + 177, btnWidth, btnHeight).build());
        } else {
            // Without a card the button is still added, with a no-op handler and f_93623_ cleared,
            // so the bottom-right cell of the grid is never empty.
            GadgetButton b = GadgetButton.gadget(Component.m_237115_("gui.ricks_stuff.eject_memory_card"), btn -> {}).bounds(col2X, top + 177, btnWidth, btnHeight).build();
            b.f_93623_ = false;
            this.m_142416_(b);
        }

        // Exit
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Exit"), b -> {
            // The Exit button is 140 wide and centred at left + (280 - 140) / 2 = left + 70, below
            // the last grid row at top + 202.
            playClickSound();
            this.m_7379_();
        }).bounds(left + (panelWidth - 140) / 2, top + 202, 140, 20).build());
    }

    /**
     * Checks the slot given at construction first, then m_21205_, then m_21206_, and takes the
     * first that holds a PortalGunItem or DischargedPortalGunItem. If the client player is null,
     * nothing changes and a stack found earlier is kept.
     */
    private void findGunStack() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Cleared first so a stale stack from an earlier call is dropped when the slot index
            // is out of range.
            this.gunStack = null;
            if (this.slotIndex >= 0 && this.slotIndex < player.m_150109_().m_6643_()) {
                this.gunStack = player.m_150109_().m_8020_(this.slotIndex);
            }
            // A slot that now holds something else, for example after the gun was moved, falls
            // through to the hand checks.
            if (this.gunStack == null || !isGun(this.gunStack)) {
                if (isGun(player.m_21205_())) this.gunStack = player.m_21205_();
                else if (isGun(player.m_21206_())) this.gunStack = player.m_21206_();
                else this.gunStack = null;
            }
        }
    }

    /**
     * Prefers the live stack's tag so values follow the latest sync. A stack without a tag falls
     * back to the constructor's copy, which may be older.
     */
    private CompoundTag getUpdatedNbt() {
        if (gunStack != null && gunStack.m_41782_()) return gunStack.m_41783_();
        return gunNbt;
    }

    /**
     * Plays only when a client player exists, at volume and pitch 1.
     */
    private void playClickSound() {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    /**
     * This switch expression over the enum has no default, so a new UpgradeType constant needs a
     * case here or the class stops compiling. "Struct Scanner" is shortened to save row width.
     */
    private static String formatUpgradeShortName(UpgradeType ut) {
        return switch (ut) {
            case DIMENSIONAL -> "Dimensional";
            case PLAYER_LOCATOR -> "Player Locator";
            case FLUX_OPTIMIZER -> "Flux Optimizer";
            case HAZARD_SHIELD -> "Hazard Shield";
            case STRUCTURE_SCANNER -> "Struct Scanner";
        };
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // Re-resolved every frame so the panel follows the stack being replaced during syncs.
        findGunStack();

        int panelWidth = 280;
        int panelHeight = 236;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 30);

        guiGraphics.m_280509_(left + 8, top + 6, left + 34, top + 32, 0xFF121417);
        guiGraphics.m_280637_(left + 8, top + 6, 26, 26, 0xFF353942);
        // Falls back to a new RICK_PORTAL_GUN stack for the icon, and to a fixed name on the next
        // text line, when no gun is found.
        ItemStack displayGun = (gunStack != null && !gunStack.m_41619_()) ? gunStack : new ItemStack(ModItems.RICK_PORTAL_GUN.get());
        guiGraphics.m_280480_(displayGun, left + 13, top + 11);

        String gunName = gunStack != null && !gunStack.m_41619_() ? gunStack.m_41786_().getString() : "C-137 PORTAL GUN";
        guiGraphics.m_280056_(this.f_96547_, gunName, left + 40, top + 9, 0xFF3DE665, false);
        guiGraphics.m_280056_(this.f_96547_, "INTERDIMENSIONAL CONTROL PANEL", left + 40, top + 21, 0xFF8A909C, false);

        int screenX = left + 12;
        int screenY = top + 36;
        int screenW = panelWidth - 24;
        int screenH = 74;

        GadgetGuiUtils.renderTerminalScreen(guiGraphics, screenX, screenY, screenW, screenH);

        CompoundTag tag = getUpdatedNbt();
        // Missing tags default to charge 100, mode FIFO and device 0, so an empty tag still draws
        // a full, ready panel.
        int charge = tag.m_128441_("Charge") ? tag.m_128451_("Charge") : 100;
        String modeName = tag.m_128441_("Mode") ? tag.m_128461_("Mode") : PortalMode.FIFO.getName();
        PortalMode mode = PortalMode.fromString(modeName);
        int gunId = tag.m_128441_("GunId") ? tag.m_128451_("GunId") : 0;

        guiGraphics.m_280056_(this.f_96547_, "FLUID:", screenX + 6, screenY + 5, 0xFF8A909C, false);
        GadgetGuiUtils.renderFluidTube(guiGraphics, this.f_96547_, screenX + 46, screenY + 4, 140, 9, charge, true);

        guiGraphics.m_280056_(this.f_96547_, "MODE:", screenX + 6, screenY + 18, 0xFF8A909C, false);
        guiGraphics.m_280056_(this.f_96547_, mode.getDisplayName(), screenX + 46, screenY + 18, 0xFF36D7E8, false);
        
        String deviceText = "DEVICE #" + gunId;
        int devTextW = this.f_96547_.m_92895_(deviceText);
        guiGraphics.m_280056_(this.f_96547_, deviceText, screenX + screenW - devTextW - 8, screenY + 18, 0xFF8A909C, false);

        // --- EXPANSIONS (multi-colored short names, clipped to fit before the count) ---
        List<UpgradeType> upgrades = gunStack != null ? PortalGunItem.getUpgrades(gunStack) : PortalGunItem.getUpgrades(tag);
        guiGraphics.m_280056_(this.f_96547_, "EXPANSIONS:", screenX + 6, screenY + 31, 0xFF8A909C, false);
        // Width budget: screenW is 280 - 24 = 256, so maxExpW = 256 - 68 - 8 = 180. With a count
        // string 30 pixels wide, the names get 150 pixels, and never fewer than 10.
        int expX = screenX + 68;
        final int maxCards = Config.maxExpansionCards;
        if (!upgrades.isEmpty()) {
            String countStr = " (" + upgrades.size() + "/" + maxCards + ")";
            int countW = this.f_96547_.m_92895_(countStr);
            int maxExpW = screenW - (expX - screenX) - 8;
            int availableNamesW = Math.max(10, maxExpW - countW);
            int curX = expX;
            for (int i = 0; i < upgrades.size(); i++) {
                UpgradeType ut = upgrades.get(i);
                String shortName = formatUpgradeShortName(ut);
                String separator = (i < upgrades.size() - 1) ? ", " : "";
                String fullToken = shortName + separator;
                int tokenW = this.f_96547_.m_92895_(fullToken);
                // Sets the alpha byte to 0xFF so a colour given without alpha still draws opaque.
                int col = ut.getColor() | 0xFF000000;
                // The fit test covers the name plus its ", " separator, but the two are drawn
                // separately, the separator in grey.
                if (curX + tokenW <= expX + availableNamesW) {
                    guiGraphics.m_280056_(this.f_96547_, shortName, curX, screenY + 31, col, false);
                    curX += this.f_96547_.m_92895_(shortName);
                    if (!separator.isEmpty()) {
                        guiGraphics.m_280056_(this.f_96547_, separator, curX, screenY + 31, 0xFF8A909C, false);
                        curX += this.f_96547_.m_92895_(separator);
                    }
                } else {
                    // Example: at curX = expX + 130 with 150 pixels available, remainingW = 20; if
                    // the ellipsis is at most 14 pixels wide, the name is cut to 14 pixels and the
                    // ellipsis is added. Otherwise a bare ellipsis is drawn, in the upgrade's
                    // colour if no name was shown yet and in grey after earlier names. In every
                    // case the loop stops, so later upgrades are not listed.
                    int remainingW = expX + availableNamesW - curX;
                    if (remainingW >= this.f_96547_.m_92895_("…") + 6) {
                        String clipped = this.f_96547_.m_92834_(shortName, remainingW - 6) + "…";
                        guiGraphics.m_280056_(this.f_96547_, clipped, curX, screenY + 31, col, false);
                        curX += this.f_96547_.m_92895_(clipped);
                    } else if (curX == expX) {
                        guiGraphics.m_280056_(this.f_96547_, "…", curX, screenY + 31, col, false);
                        curX += this.f_96547_.m_92895_("…");
                    } else {
                        guiGraphics.m_280056_(this.f_96547_, "…", curX, screenY + 31, 0xFF8A909C, false);
                        curX += this.f_96547_.m_92895_("…");
                    }
                    break;
                }
            }
            // The count is drawn wherever the names ended, not at a fixed column.
            guiGraphics.m_280056_(this.f_96547_, countStr, curX, screenY + 31, 0xFF3DE665, false);
        } else {
            guiGraphics.m_280056_(this.f_96547_, "NONE (0/" + maxCards + ")", expX, screenY + 31, 0xFF8A909C, false);
        }

        // --- MEMORY ROW ---
        boolean hasMemory = tag.m_128471_("HasMemoryCard");
        guiGraphics.m_280056_(this.f_96547_, "MEMORY:", screenX + 6, screenY + 44, 0xFF8A909C, false);
        
        int memX = screenX + 52;
        if (hasMemory) {
            // Type 10 is the NBT compound id, so only compound entries in SavedLocations are
            // counted. The 30 is fixed here, not read from the tag or Config.
            int locCount = tag.m_128437_("SavedLocations", 10).size();
            String cardStr = "CARD INSTALLED (" + locCount + "/30)";
            guiGraphics.m_280056_(this.f_96547_, cardStr, memX, screenY + 44, 0xFF3DE665, false);
        } else {
            guiGraphics.m_280056_(this.f_96547_, "NO MEMORY CARD", memX, screenY + 44, 0xFF8A909C, false);
        }

        // --- TARGET ROW ---
        guiGraphics.m_280056_(this.f_96547_, "TARGET:", screenX + 6, screenY + 57, 0xFF8A909C, false);
        int targetX = screenX + 52;
        // With screenW 256 this gives 256 - 52 - 8 = 196 pixels; text that is too long is cut to
        // 190 and an ellipsis is added.
        int maxTargetWidth = screenW - (targetX - screenX) - 8; // Keeps the text clear of the screen's right edge
        
        // Only CUSTOM mode with a CustomLocation shows a target; any other mode, or CUSTOM without
        // one, shows READY. A target player name wins over the world-spawn flag, which wins over
        // coordinates.
        if (mode == PortalMode.CUSTOM && tag.m_128441_("CustomLocation")) {
            CompoundTag customLoc = tag.m_128469_("CustomLocation");
            if (customLoc.m_128441_("TargetPlayerName")) {
                String pName = customLoc.m_128461_("TargetPlayerName");
                String displayPlayer = "Player: " + pName;
                if (this.f_96547_.m_92895_(displayPlayer) > maxTargetWidth) {
                    displayPlayer = this.f_96547_.m_92834_(displayPlayer, maxTargetWidth - 6) + "…";
                }
                guiGraphics.m_280056_(this.f_96547_, displayPlayer, targetX, screenY + 57, 0xFF3DE665, false);
            } else if (customLoc.m_128471_("IsWorldSpawn")) {
                String dim = customLoc.m_128461_("Dimension");
                String dimName = PortalPlacementHelper.formatDimensionName(dim);
                String displaySpawn = dimName + " [Spawn]";
                if (this.f_96547_.m_92895_(displaySpawn) > maxTargetWidth) {
                    displaySpawn = this.f_96547_.m_92834_(displaySpawn, maxTargetWidth - 6) + "…";
                }
                guiGraphics.m_280056_(this.f_96547_, displaySpawn, targetX, screenY + 57, 0xFFFFB326, false);
            } else {
                String dim = customLoc.m_128461_("Dimension");
                String dimName = PortalPlacementHelper.formatDimensionName(dim);
                // The (int) casts truncate toward zero, so X = -3.7 shows as -3.
                String locStr = (int)customLoc.m_128459_("X") + " " + (int)customLoc.m_128459_("Y") + " " + (int)customLoc.m_128459_("Z") + " (" + dimName + ")";
                
                if (this.f_96547_.m_92895_(locStr) > maxTargetWidth) {
                    locStr = this.f_96547_.m_92834_(locStr, maxTargetWidth - 6) + "…";
                }
                guiGraphics.m_280056_(this.f_96547_, locStr, targetX, screenY + 57, 0xFFFFB326, false);
            }
        } else {
            guiGraphics.m_280056_(this.f_96547_, "READY", targetX, screenY + 57, 0xFF3DE665, false);
        }

        // --- ENERGY LED ---
        int ledColor = charge > 25 ? 0xFF00FF66 : (charge > 0 ? 0xFFFFCC00 : 0xFFFF2222);
        GadgetGuiUtils.renderLed(guiGraphics, screenX + screenW - 12, screenY + 6, ledColor);

        // Called last so the buttons draw over the panel.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Accepts both charged and discharged gun items and rejects null or empty stacks.
     */
    private static boolean isGun(ItemStack stack) {
        return stack != null && !stack.m_41619_() && (stack.m_41720_() instanceof PortalGunItem || stack.m_41720_() instanceof DischargedPortalGunItem);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
