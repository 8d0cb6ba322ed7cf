/*
 * Shows a fixed reference card of portal gun controls, using the chassis, header and terminal
 * style from GadgetGuiUtils. A single Back button plays a press sound and returns to the screen
 * passed in. Nothing on the card reads the gun's data; m_88315_ draws eight label and description
 * pairs each frame.
 */
package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.init.ModSounds;

public class HowToUseScreen extends Screen {
    private final ItemStack gunStack;
    private final int slotIndex;
    private final Screen parentScreen;

    public HowToUseScreen(ItemStack gunStack, int slotIndex, Screen parentScreen) {
        super(Component.m_237113_("How to Use Portal Gun"));
        this.gunStack = gunStack;
        this.slotIndex = slotIndex;
        this.parentScreen = parentScreen;
    }

    /**
     * The NBT argument is ignored, and this overload passes the empty stack. It takes the same
     * argument order as HistoryScreen's constructor.
     */
    public HowToUseScreen(Screen parentScreen, CompoundTag gunNbt, int slotIndex) {
        this(ItemStack.f_41583_, slotIndex, parentScreen);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // The button is 200 pixels wide, centred, at centerY + 86. With the panel's top at about
        // centerY - 112, it sits about 198 pixels down, below the terminal, which ends at top +
        // 184.
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Back"), btn -> {
            // With no client reference the button does nothing instead of throwing. When no player
            // exists, only the sound is skipped and the screen switch still happens.
            if (this.f_96541_ != null) {
                if (this.f_96541_.f_91074_ != null) {
                    this.f_96541_.f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0F, 1.0F);
                }
                this.f_96541_.m_91152_(parentScreen);
            }
        }).bounds(centerX - 100, centerY + 86, 200, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // This panel geometry is separate from m_7856_, so changing panelHeight moves the drawing
        // but not the Back button.
        int panelWidth = 320;
        int panelHeight = 225;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Chassis
        GadgetGuiUtils.renderChassis(graphics, left, top, panelWidth, panelHeight);

        // Header
        GadgetGuiUtils.renderHeader(graphics, left + 4, top + 4, panelWidth - 8, 24);
        graphics.m_280056_(this.f_96547_, "OPERATION & TELEMETRY GUIDE", left + 12, top + 8, GadgetGuiUtils.COLOR_TEXT_PHOSPHOR, false);

        // Terminal
        int termY = top + 34;
        int termH = 150;
        GadgetGuiUtils.renderTerminalScreen(graphics, left + 12, termY, panelWidth - 24, termH);

        // Rows start 6 pixels into the terminal and step 16 pixels. The eighth row lands at termY
        // + 118, inside the 150-pixel terminal, which leaves room for about two more rows.
        int textY = termY + 6;
        int labelX = left + 20;
        // Labels sit at left + 20 and descriptions at left + 100, so a label wider than 80 pixels
        // would overlap its description.
        int textX = left + 100;

        // Line 1: Fire Portal
        graphics.m_280056_(this.f_96547_, "Fire Portal:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Right-Click (Aim at surface / in air)", textX, textY, 0xFFFFFFFF, false);
        textY += 16;

        // Line 2: Air Deploy
        graphics.m_280056_(this.f_96547_, "Air Deploy:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Re-click in flight OR Auto in Settings", textX, textY, 0xFFFFFFFF, false);
        textY += 16;

        // Line 3: Close All
        graphics.m_280056_(this.f_96547_, "Close All:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Press [R] key anytime with gun", textX, textY, 0xFFFFFFFF, false);
        textY += 16;

        // Line 4: Open Menu
        graphics.m_280056_(this.f_96547_, "Open Menu:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Sneak + Right-Click", textX, textY, 0xFFFFFFFF, false);
        textY += 16;

        // Line 5: Close Portal
        graphics.m_280056_(this.f_96547_, "Close Portal:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Left-Click while aiming at portal", textX, textY, 0xFFFFFFFF, false);
        textY += 16;

        // Line 6: Radial Menu
        graphics.m_280056_(this.f_96547_, "Radial Menu:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Press [V] key to select location", textX, textY, 0xFFFFFFFF, false);
        textY += 16;

        // Line 7: Load Fluid
        graphics.m_280056_(this.f_96547_, "Load Fluid:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Hold Tube in offhand + Use Base", textX, textY, 0xFFFFFFFF, false);
        textY += 16;

        // Line 8: Dismount Gun
        graphics.m_280056_(this.f_96547_, "Dismount Gun:", labelX, textY, GadgetGuiUtils.COLOR_TEXT_AMBER, false);
        graphics.m_280056_(this.f_96547_, "Use 'Eject Fluid Tube' in Menu", textX, textY, 0xFFFFFFFF, false);

        // Drawn last, so the Back button appears over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
