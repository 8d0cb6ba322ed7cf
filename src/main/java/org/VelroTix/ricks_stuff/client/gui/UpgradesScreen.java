/*
 * Shows a portal gun's upgrade slots, each filled slot with an Eject button, and a scrollable page
 * of expansion cards from the player's inventory, each with an Install button. Each tick it finds
 * the gun stack again and hashes the installed upgrades together with the inventory card slots.
 * When that hash changes, refreshContent rebuilds every button. A button handler edits the
 * client-side gun stack, or the gunNbt copy when no gun stack is found, moves a card into or out
 * of the inventory, sends a packet to the server and rebuilds. The layout arithmetic is repeated
 * in refreshContent and in the render method, so the buttons only line up with the drawn rows if
 * both are changed together.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.ExpansionCardItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SEjectUpgradePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SInstallUpgradePacket;

public class UpgradesScreen extends Screen {
    private final Screen parent;
    /**
     * Holds the gun's Upgrades entry, mirrored from the live stack by updateGunState, and is the
     * source getInstalledUpgrades reads when no gun stack is found. The constructor swaps a null
     * argument for an empty tag, so this field is not null.
     */
    private final CompoundTag gunNbt;
    /**
     * Inventory slot that is searched first for the gun; -1 fails the bounds check and skips
     * straight to the fallback search.
     */
    private final int slotIndex;
    /**
     * Live reference to the gun stack in the player's inventory or hands, found again on each
     * updateGunState call; null when no gun is found anywhere.
     */
    private ItemStack gunStack;

    /**
     * Every button built by refreshContent is recorded here so the next rebuild can remove it; a
     * widget added without addDynamicWidget would outlive rebuilds.
     */
    private final List<AbstractWidget> dynamicWidgets = new ArrayList<>();

    /**
     * Snapshot of one inventory card: invSlot is what the install packet sends, and the stack
     * reference is what gets drawn.
     */
    public static record InvCardEntry(int invSlot, ItemStack stack, ExpansionCardItem item, UpgradeType type) {}
    private final List<InvCardEntry> invCards = new ArrayList<>();
    /**
     * Index of the first visible card row, kept by loadInventoryCards between 0 and max(0, cards -
     * 3).
     */
    private int scrollOffset = 0;
    private static final int ITEMS_PER_PAGE = 3;
    private int lastKnownStateHash = 0;

    public UpgradesScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Portal Gun Expansion Matrix"));
        this.parent = parent;
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
    }

    public UpgradesScreen(Screen parent) {
        this(parent, new CompoundTag(), -1);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        updateGunState();
        lastKnownStateHash = computeStateHash();
        refreshContent();
    }

    // Combines installed upgrades and inventory expansion cards so changes can be detected each tick
    private int computeStateHash() {
        int hash = 1;
        List<UpgradeType> list = getInstalledUpgrades();
        hash = 31 * hash + list.hashCode();
        
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack s = player.m_150109_().m_8020_(i);
                if (!s.m_41619_() && s.m_41720_() instanceof ExpansionCardItem) {
                    // Each card slot adds a term from its index, item and count, so moving a card,
                    // picking up more or using one changes the hash; for example, slot 5 holding 2
                    // cards adds 185 + the item hash + 2.
                    hash = 31 * hash + i * 37 + s.m_41720_().hashCode() + s.m_41613_();
                }
            }
        }
        return hash;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        updateGunState();
        // Runs after updateGunState, so the hash reflects the stack that is currently being
        // edited.
        int currentHash = computeStateHash();
        if (currentHash != lastKnownStateHash) {
            lastKnownStateHash = currentHash;
            refreshContent();
        }
    }

    private void updateGunState() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Reset before searching so that a gun which has left its slot is not kept as the
            // target.
            gunStack = null;
            // The preferred slot is used only if it is in range and still holds a gun.
            if (slotIndex >= 0 && slotIndex < player.m_150109_().m_6643_()) {
                ItemStack candidate = player.m_150109_().m_8020_(slotIndex);
                if (isGun(candidate)) {
                    gunStack = candidate;
                }
            }
            
            // Fallback order: main hand, then offhand, then the first gun in inventory index
            // order.
            if (gunStack == null) {
                if (isGun(player.m_21205_())) {
                    gunStack = player.m_21205_();
                } else if (isGun(player.m_21206_())) {
                    gunStack = player.m_21206_();
                } else {
                    for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                        ItemStack candidate = player.m_150109_().m_8020_(i);
                        if (isGun(candidate)) {
                            gunStack = candidate;
                            break;
                        }
                    }
                }
            }
            
            // Mirrors the gun's Upgrades entry into gunNbt, or removes it when the gun has none; a
            // gun with no tag at all leaves gunNbt as it was.
            if (gunStack != null && gunStack.m_41782_()) {
                CompoundTag tag = gunStack.m_41783_();
                if (tag != null) {
                    if (tag.m_128441_("Upgrades")) {
                        gunNbt.m_128365_("Upgrades", tag.m_128423_("Upgrades").m_6426_());
                    } else {
                        gunNbt.m_128473_("Upgrades");
                    }
                }
            }
        }
    }

    private static boolean isGun(ItemStack s) {
        // Accepts both the charged and the discharged gun item, so upgrades can be managed on
        // either.
        return s != null && !s.m_41619_() && (s.m_41720_() instanceof PortalGunItem || s.m_41720_() instanceof DischargedPortalGunItem);
    }

    private List<UpgradeType> getInstalledUpgrades() {
        if (gunStack != null && !gunStack.m_41619_()) {
            // The live stack takes priority; gunNbt is read only when no gun stack was found.
            return PortalGunItem.getUpgrades(gunStack);
        }
        return PortalGunItem.getUpgrades(gunNbt);
    }

    private void loadInventoryCards() {
        invCards.clear();
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            int size = player.m_150109_().m_6643_();
            
            for (int i = 0; i < size; i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (!stack.m_41619_() && stack.m_41720_() instanceof ExpansionCardItem cardItem) {
                    UpgradeType type = cardItem.getUpgradeType();
                    // Cards whose getUpgradeType returns null are left out of the list and get no
                    // button.
                    if (type != null) {
                        invCards.add(new InvCardEntry(i, stack, cardItem, type));
                    }
                }
            }
        }
        
        // Clamps the page after the list shrinks; with 5 cards and offset 3, 3 + 3 > 5, so the
        // offset becomes 2 and rows 2 to 4 are shown; with 2 cards it becomes 0.
        if (scrollOffset + ITEMS_PER_PAGE > invCards.size()) {
            scrollOffset = Math.max(0, invCards.size() - ITEMS_PER_PAGE);
        }
    }

    private <T extends AbstractWidget> T addDynamicWidget(T widget) {
        dynamicWidgets.add(widget);
        // Registers the widget with the screen as well as in dynamicWidgets, so it is drawn,
        // clickable and removable later.
        return this.m_142416_(widget);
    }

    public void refreshContent() {
        // Focus is cleared before the widgets are removed so it cannot be left on a removed
        // button.
        this.m_7522_(null);
        for (AbstractWidget w : dynamicWidgets) {
            this.m_169411_(w);
        }
        dynamicWidgets.clear();

        updateGunState();
        loadInventoryCards();
        // Recording the hash of the freshly loaded state stops the next tick from triggering a
        // second rebuild for the same change.
        lastKnownStateHash = computeStateHash();

        int panelWidth = 290;
        int panelHeight = 235;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        List<UpgradeType> installed = getInstalledUpgrades();
        int maxSlots = PortalGunItem.getMaxUpgrades();
        // More than two slots switches to compact rows of 22 px with 2 px gaps instead of 38 px
        // with 3 px gaps; with 3 slots the rows start at top+28, top+52 and top+76, and the
        // inventory header sits at top+102.
        boolean compact = maxSlots > 2;
        int slotHeight = compact ? 22 : 38;
        int slotGap = compact ? 2 : 3;
        int startY = top + 28;

        for (int i = 0; i < maxSlots; i++) {
            // Copied into a per-iteration variable so the Eject lambda captures this slot's index.
            int upgradeSlot = i;
            if (upgradeSlot < installed.size()) {
                int slotY = startY + upgradeSlot * (slotHeight + slotGap);
                // Centres the 18 px button in its row: (22 - 18) / 2 = 2 in compact rows, (38 -
                // 18) / 2 = 10 in full rows.
                int btnY = compact ? slotY + 2 : slotY + 10;
                int btnH = 18;
                
                addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Eject"), b -> {
                    playClickSound();
                    Player player = Minecraft.m_91087_().f_91074_;
                    
                    // The upgrade list is read again when clicked, since it may have changed after
                    // the button was built; a slot that no longer exists does nothing but still
                    // triggers a rebuild.
                    List<UpgradeType> currentUpgrades = getInstalledUpgrades();
                    if (upgradeSlot < currentUpgrades.size()) {
                        UpgradeType removed = currentUpgrades.get(upgradeSlot);
                        
                        if (gunStack != null && !gunStack.m_41619_()) {
                            PortalGunItem.ejectUpgrade(gunStack, upgradeSlot, null);
                            if (gunStack.m_41783_() != null) {
                                // Re-mirrors the stack's Upgrades list (element type 10, compound)
                                // into gunNbt so both sources agree after the local change.
                                gunNbt.m_128365_("Upgrades", gunStack.m_41783_().m_128437_("Upgrades", 10).m_6426_());
                            }
                        } else {
                            PortalGunItem.ejectUpgrade(gunNbt, upgradeSlot);
                        }
                        
                        if (player != null) {
                            // Gives back a new card of the removed type; if it cannot be added to
                            // the inventory it is dropped at the player instead.
                            ItemStack card = new ItemStack(removed.getItem());
                            if (!player.m_150109_().m_36054_(card)) {
                                player.m_36176_(card, false);
                            }
                        }
                        
                        // Only the slot index is sent; the server is expected to apply the same
                        // ejection to its own copy of the gun.
                        ModMessages.sendToServer(new C2SEjectUpgradePacket(upgradeSlot));
                    }
                    refreshContent();
                }).bounds(left + 224, btnY, 52, btnH).style(GadgetButton.Style.DANGER).build());
            }
        }

        // Same formula as the render method, so the card buttons land on the drawn rows.
        int invSectionY = startY + maxSlots * (slotHeight + slotGap) + (compact ? 2 : 4);
        int invBoxY = invSectionY + 11;

        int count = Math.min(ITEMS_PER_PAGE, invCards.size() - scrollOffset);
        for (int i = 0; i < count; i++) {
            int index = scrollOffset + i;
            if (index >= invCards.size()) break;
            
            InvCardEntry entry = invCards.get(index);
            // Rows are 24 px apart starting 3 px into the box: row i sits at invBoxY + 3 + 24i.
            int rowY = invBoxY + 3 + i * 24;
            
            // A type that is already installed gets an [Installed] label; otherwise a gun at
            // capacity gives every remaining row a [Full] label.
            boolean alreadyInstalled = installed.contains(entry.type());
            boolean isFull = installed.size() >= PortalGunItem.getMaxUpgrades();

            if (alreadyInstalled) {
                GadgetButton btn = GadgetButton.gadget(Component.m_237113_("[Installed]"), b -> {})
                        .bounds(left + 206, rowY + 2, 70, 18)
                        .build();
                // Disabling the placeholder leaves it as a status label that cannot be clicked.
                btn.f_93623_ = false;
                addDynamicWidget(btn);
            } else if (isFull) {
                GadgetButton btn = GadgetButton.gadget(Component.m_237113_("[Full]"), b -> {})
                        .bounds(left + 206, rowY + 2, 70, 18)
                        .build();
                btn.f_93623_ = false;
                addDynamicWidget(btn);
            } else {
                addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Install"), b -> {
                    playClickSound();
                    Player player = Minecraft.m_91087_().f_91074_;
                    if (player != null) {
                        // The slot is read again at click time, and the stack must still be a
                        // non-empty expansion card, since the snapshot may be out of date.
                        int invSlot = entry.invSlot();
                        if (invSlot >= 0 && invSlot < player.m_150109_().m_6643_()) {
                            ItemStack cardStack = player.m_150109_().m_8020_(invSlot);
                            if (!cardStack.m_41619_()) {
                                if (cardStack.m_41720_() instanceof ExpansionCardItem cardItem) {
                                    UpgradeType toInstall = cardItem.getUpgradeType();
                                    
                                    if (gunStack != null && !gunStack.m_41619_()) {
                                        PortalGunItem.installUpgrade(gunStack, toInstall);
                                        if (gunStack.m_41783_() != null) {
                                            gunNbt.m_128365_("Upgrades", gunStack.m_41783_().m_128437_("Upgrades", 10).m_6426_());
                                        }
                                    } else {
                                        PortalGunItem.installUpgrade(gunNbt, toInstall);
                                    }
                                    
                                    // The card is consumed locally unless the player's abilities
                                    // have the instant-build flag set.
                                    if (!player.m_150110_().f_35937_) cardStack.m_41774_(1);
                                    
                                    // Sends the inventory slot, not the upgrade type, so the
                                    // server reads the card from that slot itself.
                                    ModMessages.sendToServer(new C2SInstallUpgradePacket(invSlot));
                                }
                            }
                        }
                    }
                    refreshContent();
                }).bounds(left + 206, rowY + 2, 70, 18).style(GadgetButton.Style.PRIMARY).build());
            }
        }

        // Arrows appear only when rows exist above or below the page; the down arrow sits 60 px
        // into the box, near its bottom edge.
        if (scrollOffset > 0) {
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("▲"), b -> {
                scrollOffset = Math.max(0, scrollOffset - 1);
                refreshContent();
            }).bounds(left + panelWidth - 13, invBoxY + 2, 10, 14).build());
        }
        if (scrollOffset + ITEMS_PER_PAGE < invCards.size()) {
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("▼"), b -> {
                scrollOffset++;
                refreshContent();
            }).bounds(left + panelWidth - 13, invBoxY + 76 - 16, 10, 14).build());
        }

        addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Back"), b -> {
            playClickSound();
            // Returns to the screen that opened this one.
            Minecraft.m_91087_().m_91152_(parent);
        }).bounds(left + (panelWidth - 100) / 2, top + 206, 100, 20).build());
    }

    private void playClickSound() {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Positive delta scrolls up one row and negative delta scrolls down one, within the same
        // bounds as the arrows; the event is consumed only when the offset moves.
        if (delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            refreshContent();
            return true;
        } else if (delta < 0 && scrollOffset + ITEMS_PER_PAGE < invCards.size()) {
            scrollOffset++;
            refreshContent();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the panel, with the super call at the end so the buttons are
        // drawn over the panel.
        this.m_280273_(guiGraphics);

        int panelWidth = 290;
        int panelHeight = 235;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 22);
        guiGraphics.m_280056_(this.f_96547_, "PORTAL GUN EXPANSION MATRIX", left + 12, top + 7, 0xFF3DE665, false);

        List<UpgradeType> installed = getInstalledUpgrades();
        int maxSlots = PortalGunItem.getMaxUpgrades();
        boolean compact = maxSlots > 2;
        int slotHeight = compact ? 22 : 38;
        int slotGap = compact ? 2 : 3;
        int startY = top + 28;

        String slotStatusText = "SLOTS: " + installed.size() + "/" + maxSlots;
        int statusW = this.f_96547_.m_92895_(slotStatusText);
        guiGraphics.m_280056_(this.f_96547_, slotStatusText, left + panelWidth - statusW - 12, top + 7, 0xFF36D7E8, false);

        for (int i = 0; i < maxSlots; i++) {
            renderSlot(guiGraphics, left + 12, startY + i * (slotHeight + slotGap), i, installed, compact);
        }

        int invSectionY = startY + maxSlots * (slotHeight + slotGap) + (compact ? 2 : 4);
        guiGraphics.m_280056_(this.f_96547_, "INVENTORY EXPANSION MODULES", left + 12, invSectionY, 0xFF8A909C, false);
        
        int invBoxY = invSectionY + 11;
        // The card box fills down to 10 px above the panel bottom, but never less than 30 px; with
        // 3 slots, invBoxY is top+113 and the height is 235 - 10 - 113 = 112.
        int invBoxH = Math.max(30, top + panelHeight - 10 - invBoxY);
        GadgetGuiUtils.renderTerminalScreen(guiGraphics, left + 12, invBoxY, panelWidth - 24, invBoxH);

        if (!invCards.isEmpty()) {
            // Uses the same row range and spacing as refreshContent so each row lines up with its
            // button.
            int count = Math.min(ITEMS_PER_PAGE, invCards.size() - scrollOffset);
            for (int i = 0; i < count; i++) {
                int index = scrollOffset + i;
                if (index >= invCards.size()) break;

                InvCardEntry entry = invCards.get(index);
                int rowY = invBoxY + 3 + i * 24;

                // Alternating alpha on the same green tint stripes the rows.
                int bg = (i % 2 == 0) ? 0x220B2412 : 0x110B2412;
                guiGraphics.m_280509_(left + 14, rowY, left + panelWidth - 14, rowY + 23, bg);

                guiGraphics.m_280480_(entry.stack(), left + 16, rowY + 3);

                Component nameComp = Component.m_237115_(entry.type().getTranslationKey());
                String nameStr = nameComp.getString();
                // Names wider than 140 px are cut to 135 px plus an ellipsis so they stop short of
                // the button column.
                if (this.f_96547_.m_92895_(nameStr) > 140) {
                    nameStr = this.f_96547_.m_92834_(nameStr, 135) + "…";
                }

                // Forces full alpha so a colour given only as RGB, such as 0x3366FF, is not drawn
                // fully transparent.
                int nameColor = entry.type().getColor() | 0xFF000000;
                guiGraphics.m_280056_(this.f_96547_, nameStr, left + 36, rowY + 7, nameColor, false);
            }
        } else {
            guiGraphics.m_280137_(this.f_96547_, "No expansion cards found in inventory.", left + panelWidth / 2, invBoxY + 24, 0xFF8A909C);
            guiGraphics.m_280137_(this.f_96547_, "Craft them to upgrade gun.", left + panelWidth / 2, invBoxY + 40, 0xFF667788);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Width 266 equals the panel width minus 24, the same inset the inventory box uses.
     */
    private void renderSlot(GuiGraphics guiGraphics, int x, int y, int slotIdx, List<UpgradeType> installed, boolean compact) {
        int width = 266;
        int height = compact ? 22 : 38;
        GadgetGuiUtils.renderTerminalScreen(guiGraphics, x, y, width, height);
        
        if (slotIdx < installed.size()) {
            UpgradeType type = installed.get(slotIdx);
            ItemStack cardStack = new ItemStack(type.getItem());
            
            int iconY = compact ? y + 3 : y + 11;
            guiGraphics.m_280480_(cardStack, x + 4, iconY);
            
            Component nameComp = Component.m_237115_(type.getTranslationKey());
            String title = nameComp.getString();
            int maxTitleWidth = 195;
            // Titles wider than 195 px are cut to 189 px plus an ellipsis.
            if (this.f_96547_.m_92895_(title) > maxTitleWidth) {
                title = this.f_96547_.m_92834_(title, maxTitleWidth - 6) + "…";
            }
            
            int titleColor = type.getColor() | 0xFF000000;
            guiGraphics.m_280056_(this.f_96547_, title, x + 24, y + 7, titleColor, false);
            
            // Only full-height rows have room for the description on a second line at y+21.
            if (!compact) {
                Component descComp = Component.m_237115_(type.getDescriptionKey());
                String desc = descComp.getString();
                int maxDescWidth = 195;
                if (this.f_96547_.m_92895_(desc) > maxDescWidth) {
                    desc = this.f_96547_.m_92834_(desc, maxDescWidth - 6) + "…";
                }
                guiGraphics.m_280056_(this.f_96547_, desc, x + 24, y + 21, 0xFF8A909C, false);
            }
        } else {
            int iconY = compact ? y + 3 : y + 11;
            guiGraphics.m_280509_(x + 4, iconY, x + 20, iconY + 16, 0x33000000);
            guiGraphics.m_280637_(x + 4, iconY, 16, 16, 0x44555555);
            
            // Slots are shown numbered from 1; the § codes set the text colour and then reset it.
            String emptyTitle = "§8[ EMPTY EXPANSION SLOT " + (slotIdx + 1) + " ]§r";
            guiGraphics.m_280056_(this.f_96547_, emptyTitle, x + 24, y + 7, 0xFF888888, false);
            
            if (!compact) {
                String emptyDesc = "§7Ready for module installation§r";
                guiGraphics.m_280056_(this.f_96547_, emptyDesc, x + 24, y + 21, 0xFF8A909C, false);
            }
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}
