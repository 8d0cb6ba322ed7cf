/*
 * Lets the player pick one of four portal modes and shows what the chosen one does. The
 * constructor reads the current mode from the gun's tag, falling back to FIFO. Each of the four
 * mode buttons goes through selectMode, which updates that field, writes the tag and sends the
 * choice to the server. Drawing reads the same field every frame to place a highlight outline and
 * choose the description text, so the layout numbers in the button setup and in drawing must stay
 * in step.
 */
package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectModePacket;
import org.VelroTix.ricks_stuff.portal.PortalMode;

public class SelectModeScreen extends Screen {
    private final Screen parent;
    private final CompoundTag gunNbt;
    private final int slotIndex;
    /**
     * Defaults to FIFO so the badge, outline and description have a mode to show even when the tag
     * holds no Mode entry.
     */
    private PortalMode currentMode = PortalMode.FIFO;

    public SelectModeScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Select Mode"));
        this.parent = parent;
        // A null tag is replaced with an empty one, so later reads and writes need no null checks;
        // in that case writes from selectMode stay local to this screen.
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;

        // Only a present Mode key overrides the FIFO default; parsing its text is left to
        // PortalMode.fromString.
        if (this.gunNbt.m_128441_("Mode")) {
            this.currentMode = PortalMode.fromString(this.gunNbt.m_128461_("Mode"));
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int panelWidth = 300;
        int panelHeight = 230;
        // Centers a 300 by 230 panel; with a 480 by 270 screen, left = (480 - 300) / 2 = 90 and
        // top = (270 - 230) / 2 = 20.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Two 135-wide columns at left + 12 and left + 153 leave 12 px margins and a 6 px gap: 12
        // + 135 = 147, 147 + 6 = 153, 153 + 135 = 288, 288 + 12 = 300.
        int btnWidth = 135;
        int btnHeight = 20;

        // FIFO Mode
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Cycle (FIFO)"), btn -> selectMode(PortalMode.FIFO))
            .bounds(left + 12, top + 36, btnWidth, btnHeight)
            .build());

        // LIFO Mode
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Override (LIFO)"), btn -> selectMode(PortalMode.LIFO))
            .bounds(left + 153, top + 36, btnWidth, btnHeight)
            .build());

        // Multi-Pair Mode
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Multi-Pairs"), btn -> selectMode(PortalMode.MULTI_PAIR))
            .bounds(left + 12, top + 62, btnWidth, btnHeight)
            .build());

        // ROOT (Base Hub) Mode
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Base Hub"), btn -> selectMode(PortalMode.ROOT))
            .bounds(left + 153, top + 62, btnWidth, btnHeight)
            .build());

        // Back button
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Back"), btn -> {
            playClickSound();
            // Returns to the screen that opened this one without sending any packet.
            Minecraft.m_91087_().m_91152_(parent);
        }).bounds(left + (panelWidth - 100) / 2, top + 195, 100, 20).build());
    }

    private void selectMode(PortalMode mode) {
        // Updating the field first makes the next frame move the outline and swap the description,
        // with no widgets rebuilt.
        this.currentMode = mode;
        gunNbt.m_128359_("Mode", mode.getName());
        // The mode goes to the server as its getName() string, the same text stored under Mode in
        // the tag.
        ModMessages.sendToServer(new C2SSelectModePacket(mode.getName()));
        playClickSound();
    }

    private void playClickSound() {
        // The sound plays only when a local player exists; otherwise the click is silent.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int panelWidth = 300;
        int panelHeight = 230;
        // Same centering as the button setup; these numbers must match it or the panel and outline
        // drift away from the buttons.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // 1. Chassis
        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);

        // 2. Header
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 24);
        guiGraphics.m_280056_(this.f_96547_, "PROTOCOL CONFIGURATION", left + 12, top + 8, 0xFF3DE665, false);
        
        String modeBadge = "[" + currentMode.getDisplayName().toUpperCase() + "]";
        int badgeW = this.f_96547_.m_92895_(modeBadge);
        // Right-aligns the badge with a 12 px margin: for a 60 px badge and left 90, x = 90 + 300
        // - 60 - 12 = 318.
        guiGraphics.m_280056_(this.f_96547_, modeBadge, left + panelWidth - badgeW - 12, top + 8, 0xFF36D7E8, false);

        // Active mode indicator outline
        int activeX = -1, activeY = -1;
        int activeW = 135, activeH = 20;
        // These coordinates repeat the button bounds from the setup method; a mode with no case
        // leaves activeX at -1, and the check below then skips the outline.
        switch(currentMode) {
            case FIFO: activeX = left + 12; activeY = top + 36; break;
            case LIFO: activeX = left + 153; activeY = top + 36; break;
            case MULTI_PAIR: activeX = left + 12; activeY = top + 62; break;
            case ROOT: activeX = left + 153; activeY = top + 62; break;
            default: break;
        }
        // The outline starts 1 px up and left and is 2 px larger, so a 135 by 20 button gets a 137
        // by 22 frame around its border.
        if (activeX > 0) {
            // Outset outline
            guiGraphics.m_280637_(activeX - 1, activeY - 1, activeW + 2, activeH + 2, 0xFF3DE665);
        }

        // 3. Detailed Description Terminal Screen
        int descTop = top + 90;
        // The terminal spans top + 90 to top + 188, leaving room for the Back button at top + 195.
        int descH = 98;
        GadgetGuiUtils.renderTerminalScreen(guiGraphics, left + 12, descTop, panelWidth - 24, descH);

        // Render texts based on selection
        renderModeDescription(guiGraphics, left + 18, descTop + 8);

        // Drawn last so the buttons appear on top of the chassis, outline and terminal.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderModeDescription(GuiGraphics guiGraphics, int x, int y) {
        switch(currentMode) {
            case FIFO:
                guiGraphics.m_280488_(this.f_96547_, "§eCycle Mode:", x, y, 0xFFFFFF);
                guiGraphics.m_280488_(this.f_96547_, "§7Maintains a 2-portal link.", x, y + 12, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7Opening a 3rd portal closes the §ccoldest§7 portal.", x, y + 24, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7Best for continuous exploration and travel.", x, y + 36, 0xAAAAAA);
                break;
            case LIFO:
                guiGraphics.m_280488_(this.f_96547_, "§eOverride Mode:", x, y, 0xFFFFFF);
                guiGraphics.m_280488_(this.f_96547_, "§7Maintains a 2-portal link.", x, y + 12, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7Opening a 3rd portal replaces the §cnewest§7 portal,", x, y + 24, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7keeping the 1st portal as a fixed entrance.", x, y + 36, 0xAAAAAA);
                break;
            case MULTI_PAIR:
                guiGraphics.m_280488_(this.f_96547_, "§bMulti-Pairs Mode:", x, y, 0xFFFFFF);
                guiGraphics.m_280488_(this.f_96547_, "§7Allows up to 10 active portals (5 separate pairs).", x, y + 12, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7Each pair links together: (1 ↔ 2), (3 ↔ 4), etc.", x, y + 24, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7Great for connecting multiple rooms and bases.", x, y + 36, 0xAAAAAA);
                break;
            case ROOT:
                guiGraphics.m_280488_(this.f_96547_, "§dBase Hub Mode:", x, y, 0xFFFFFF);
                guiGraphics.m_280488_(this.f_96547_, "§7The 1st portal becomes the central §bBASE HUB§7.", x, y + 12, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7All other portals take you back to the Hub.", x, y + 24, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, "§7Entering Hub returns you to your latest portal.", x, y + 36, 0xAAAAAA);
                break;
            default:
                guiGraphics.m_280488_(this.f_96547_, "§7Select a portal protocol above.", x, y, 0xAAAAAA);
                break;
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}
