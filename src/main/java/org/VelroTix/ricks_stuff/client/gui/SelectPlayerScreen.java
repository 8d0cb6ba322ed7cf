/*
 * Shows online players, minus those hidden by the anti-portal field, as a searchable four-row list
 * and lets the player send one as a target. Setup finds the gun stack, loads and sorts players,
 * builds the search box and Back button, then calls refreshRows, which rebuilds only the per-page
 * Select Target and scroll buttons. The search box, the arrow buttons and the mouse wheel each
 * change filteredPlayers or scrollOffset and then call refreshRows. Drawing walks the same page
 * slice, so names line up with their buttons. Without the Player Locator upgrade no rows or arrows
 * are built and a notice is drawn instead.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2STargetPlayerPacket;
import org.VelroTix.ricks_stuff.portal.AntiPortalFieldManager;

/**
 * SelectPlayerScreen - List of online players for targeting with the portal gun.
 */
public class SelectPlayerScreen extends Screen {
    private final Screen parent;
    private final CompoundTag gunNbt;
    private final int slotIndex;
    /**
     * Not final: setup resolves it from the slot or the hands, and it stays null when no player is
     * present or no slot or hand yields a gun.
     */
    private ItemStack gunStack;

    private EditBox searchBox;

    // Dynamically created rows for current page
    private final List<AbstractWidget> dynamicWidgets = new ArrayList<>();

    // Player data
    private final List<PlayerEntry> allPlayers = new ArrayList<>();
    /**
     * Subset of allPlayers whose names contain the search text; scrollOffset indexes into this
     * list, not allPlayers.
     */
    private final List<PlayerEntry> filteredPlayers = new ArrayList<>();
    /**
     * Index of the first shown entry; the scroll checks keep it between 0 and size -
     * ITEMS_PER_PAGE, and filterPlayers resets it.
     */
    private int scrollOffset = 0;
    private static final int ITEMS_PER_PAGE = 4;

    /**
     * isSelf marks the local player so it sorts first and is drawn with a (You) tag.
     */
    public record PlayerEntry(UUID uuid, String name, int latency, boolean isSelf) {}

    public SelectPlayerScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Target Player Locator"));
        this.parent = parent;
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
    }

    private boolean hasPlayerLocUpgrade() {
        // The live stack is checked first; the tag passed to the constructor is the fallback when
        // no stack was found or the stack lacks the card.
        if (gunStack != null && PortalGunItem.hasUpgrade(gunStack, UpgradeType.PLAYER_LOCATOR)) return true;
        return PortalGunItem.hasUpgrade(gunNbt, UpgradeType.PLAYER_LOCATOR);
    }

    private void loadOnlinePlayers() {
        allPlayers.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() != null) {
            Collection<PlayerInfo> players = mc.m_91403_().m_105142_();
            // With no local player, selfUuid stays null and no entry is marked as self.
            UUID selfUuid = mc.f_91074_ != null ? mc.f_91074_.m_20148_() : null;

            for (PlayerInfo playerInfo : players) {
                UUID uuid = playerInfo.m_105312_().getId();
                
                // Hide players who have enabled the Anti-Portal Field
                if (mc.f_91073_ != null) {
                    // Only players this lookup finds can be hidden; when it returns null, the
                    // player is still listed.
                    Player playerEntity = mc.f_91073_.m_46003_(uuid);
                    if (playerEntity != null && AntiPortalFieldManager.isPlayerHidden(playerEntity)) {
                        continue;
                    }
                }

                String name = playerInfo.m_105312_().getName();
                int latency = playerInfo.m_105330_();
                boolean isSelf = selfUuid != null && selfUuid.equals(uuid);
                allPlayers.add(new PlayerEntry(uuid, name, latency, isSelf));
            }
        }

        // Sort: self first, then alphabetical
        allPlayers.sort((a, b) -> {
            // Self sorts ahead of everyone; the rest compare by name ignoring case, so alice comes
            // before Bob.
            if (a.isSelf) return -1;
            if (b.isSelf) return 1;
            return a.name.compareToIgnoreCase(b.name);
        });

        // Refilters with the current search text so a reload keeps the same query applied.
        filterPlayers();
    }

    private void filterPlayers() {
        filteredPlayers.clear();
        // Before the search box exists the query is empty and every player passes; matching is a
        // case-insensitive substring, so "ob" finds Bob.
        String query = searchBox != null ? searchBox.m_94155_().trim().toLowerCase() : "";
        for (PlayerEntry entry : allPlayers) {
            if (query.isEmpty() || entry.name.toLowerCase().contains(query)) {
                filteredPlayers.add(entry);
            }
        }
        // Any change to the filter jumps back to the first page, since the old offset may exceed
        // the new list.
        scrollOffset = 0;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // The slot index is used only when it falls inside the inventory size; a negative
            // index goes straight to the hand checks.
            if (slotIndex >= 0 && slotIndex < player.m_150109_().m_6643_()) {
                gunStack = player.m_150109_().m_8020_(slotIndex);
            }
            // If the slot stack is not a gun, the main hand is tried, then the off hand; if
            // neither holds one, gunStack keeps what it had.
            if (gunStack == null || !isGun(gunStack)) {
                if (isGun(player.m_21205_())) {
                    gunStack = player.m_21205_();
                } else if (isGun(player.m_21206_())) {
                    gunStack = player.m_21206_();
                }
            }
        }

        // Runs before the search box is replaced, so filterPlayers still reads the previous box,
        // which holds the same text carried over below.
        loadOnlinePlayers();
        int panelWidth = 300;
        int panelHeight = 220;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Search Box
        String prevSearch = searchBox != null ? searchBox.m_94155_() : "";
        // Text and focus of the earlier box carry over, so a rebuild keeps the search the player
        // had typed.
        boolean prevSearchFocus = searchBox != null && searchBox.m_93696_();
        
        searchBox = new EditBox(this.f_96547_, left + 12, top + 34, panelWidth - 24, 16, Component.m_237113_("Search"));
        searchBox.m_257771_(Component.m_237113_("Search player by name...").m_130940_(ChatFormatting.DARK_GRAY));
        searchBox.m_94144_(prevSearch);
        // Every text edit refilters, which resets scrollOffset, and then rebuilds the row buttons.
        searchBox.m_94151_(val -> {
            filterPlayers();
            refreshRows();
        });
        this.m_142416_(searchBox);
        if (prevSearchFocus) searchBox.m_93692_(true);

        // Back Button
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Back"), btn -> {
            playClickSound();
            Minecraft.m_91087_().m_91152_(parent);
        }).bounds(left + (panelWidth - 100) / 2, top + 185, 100, 20).build());

        refreshRows();
    }

    private <T extends AbstractWidget> T addDynamicWidget(T widget) {
        // Tracked separately so refreshRows can remove exactly these widgets and leave the search
        // box and Back button in place.
        dynamicWidgets.add(widget);
        return this.m_142416_(widget);
    }

    private void refreshRows() {
        for (AbstractWidget w : dynamicWidgets) {
            this.m_169411_(w);
        }
        dynamicWidgets.clear();

        int panelWidth = 300;
        int panelHeight = 220;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        int listTop = top + 54;
        int rowHeight = 26;

        boolean hasUpgrade = hasPlayerLocUpgrade();
        // Returning after the removal means a missing upgrade leaves no row or arrow buttons at
        // all.
        if (!hasUpgrade) return;

        // With 6 matches and scrollOffset 3, count = min(4, 3) = 3, giving rows for entries 3, 4
        // and 5; a zero or negative count builds no rows.
        int count = Math.min(ITEMS_PER_PAGE, filteredPlayers.size() - scrollOffset);
        for (int i = 0; i < count; i++) {
            int index = scrollOffset + i;
            if (index >= filteredPlayers.size()) break;

            PlayerEntry entry = filteredPlayers.get(index);
            int rowY = listTop + i * rowHeight;

            // Select Target Button
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("Select Target"), btn -> {
                // With targeting disabled by config, the press plays a malfunction sound and
                // returns to the parent screen without sending anything.
                if (!Config.allowPlayerTargeting) {
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.GUN_MALFUNCTION.get(), 1.0f, 1.0f);
                    }
                    Minecraft.m_91087_().m_91152_(parent);
                    return;
                }
                playClickSound();
                // Sends the captured entry's UUID and name, then returns to the parent screen.
                ModMessages.sendToServer(new C2STargetPlayerPacket(entry.uuid, entry.name, true));
                Minecraft.m_91087_().m_91152_(parent);
            }).bounds(left + panelWidth - 110, rowY + 2, 95, 18).style(GadgetButton.Style.PRIMARY).build());
        }

        // Rocker pad for scrolling
        if (scrollOffset > 0) {
            // The up arrow sits beside the search box and appears only when earlier entries exist.
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("▲"), btn -> {
                scrollOffset = Math.max(0, scrollOffset - 1);
                refreshRows();
            }).bounds(left + panelWidth - 16, top + 34, 14, 16).build());
        }
        // Shown while entries remain below the page: with 6 matches it appears at offsets 0 and 1,
        // so the largest offset is 6 - 4 = 2.
        if (scrollOffset + ITEMS_PER_PAGE < filteredPlayers.size()) {
            addDynamicWidget(GadgetButton.gadget(Component.m_237113_("▼"), btn -> {
                scrollOffset++;
                refreshRows();
            }).bounds(left + panelWidth - 16, listTop + ITEMS_PER_PAGE * rowHeight - 14, 14, 16).build());
        }
    }

    private void playClickSound() {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive delta moves up and a negative one moves down by a single entry, within the
        // same bounds as the arrow buttons; scrolls not handled here go to super.
        if (delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            refreshRows();
            return true;
        } else if (delta < 0 && scrollOffset + ITEMS_PER_PAGE < filteredPlayers.size()) {
            scrollOffset++;
            refreshRows();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int panelWidth = 300;
        int panelHeight = 220;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // 1. Draw machined background
        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);

        // 2. Header
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 24);
        guiGraphics.m_280056_(this.f_96547_, "PLAYER TARGET LOCATOR", left + 12, top + 8, 0xFF3DE665, false);
        
        // Counts every listed player whatever the search text, but only after hidden players were
        // dropped.
        String onlineText = "Online: " + allPlayers.size();
        int onlineW = this.f_96547_.m_92895_(onlineText);
        guiGraphics.m_280056_(this.f_96547_, onlineText, left + panelWidth - onlineW - 12, top + 8, 0xFF36D7E8, false);

        // 3. Render target screen panel
        int listTop = top + 54;
        int rowHeight = 26;
        // The terminal is sized to exactly four rows: 4 times 26 = 104 px.
        GadgetGuiUtils.renderTerminalScreen(guiGraphics, left + 10, listTop, panelWidth - 20, ITEMS_PER_PAGE * rowHeight);

        boolean hasUpgrade = hasPlayerLocUpgrade();
        if (!hasUpgrade) {
            guiGraphics.m_280137_(this.f_96547_, "§c[!] PLAYER LOCATOR CARD REQUIRED", left + panelWidth / 2, listTop + 32, 0xFFFF5555);
            guiGraphics.m_280137_(this.f_96547_, "Install Player Locator Card into the gun", left + panelWidth / 2, listTop + 50, 0xFF8A909C);
            guiGraphics.m_280137_(this.f_96547_, "to track players across the multiverse.", left + panelWidth / 2, listTop + 63, 0xFF8A909C);
        } else if (filteredPlayers.isEmpty()) {
            guiGraphics.m_280137_(this.f_96547_, "No online players found.", left + panelWidth / 2, listTop + 45, 0xFF8A909C);
        } else {
            // Uses the same page slice and row spacing as refreshRows, so each name lands beside
            // its Select Target button.
            for (int i = 0; i < Math.min(ITEMS_PER_PAGE, filteredPlayers.size() - scrollOffset); i++) {
                int index = scrollOffset + i;
                if (index >= filteredPlayers.size()) break;

                PlayerEntry entry = filteredPlayers.get(index);
                int rowY = listTop + i * rowHeight;
                // The two fills differ only in their alpha byte, striping even and odd rows; each
                // rectangle is inset 1 px top and bottom so rows stay separate.
                int bg = (i % 2 == 0) ? 0x220B2412 : 0x110B2412;
                guiGraphics.m_280509_(left + 12, rowY + 1, left + panelWidth - 12, rowY + rowHeight - 1, bg);

                // Draw player name
                String nameText = entry.name + (entry.isSelf ? " (You)" : "");
                int nameColor = entry.isSelf ? 0xFF3DE665 : 0xFFFFFFFF;
                guiGraphics.m_280056_(this.f_96547_, nameText, left + 18, rowY + 5, nameColor, false);

                // Draw latency
                String statusText = entry.latency + "ms";
                guiGraphics.m_280056_(this.f_96547_, statusText, left + 18, rowY + 15, 0xFF8A909C, false);
            }
        }

        // Widgets are drawn after the panel so the buttons and search box sit on top.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private static boolean isGun(ItemStack stack) {
        // Accepts either the charged or the discharged gun item, and rejects null or empty stacks.
        return stack != null && !stack.m_41619_() && (stack.m_41720_() instanceof PortalGunItem || stack.m_41720_() instanceof DischargedPortalGunItem);
    }

    @Override
    public boolean m_7043_() { return false; }
}
