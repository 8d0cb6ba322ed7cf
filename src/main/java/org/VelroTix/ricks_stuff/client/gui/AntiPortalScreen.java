/*
 * Shows controls for an anti-portal field generator and sends its settings to the server. Four
 * buttons step the radius by 1 or 10 within AntiPortalFieldGenBlockEntity.MIN_RADIUS and
 * MAX_RADIUS, and one button toggles power. Each change is written into f_97732_ first and then
 * sent as a C2SUpdateAntiPortalConfigPacket that carries both the radius and the enabled flag. All
 * drawing is filled rectangles and text: a status strip, a radius readout and slot frames for the
 * player inventory.
 */
package org.VelroTix.ricks_stuff.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SUpdateAntiPortalConfigPacket;

public class AntiPortalScreen extends AbstractContainerScreen<AntiPortalMenu> {

    private Button btnInc1, btnDec1, btnInc10, btnDec10;
    private Button btnPower;

    public AntiPortalScreen(AntiPortalMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // m_7286_ reads f_97726_ and f_97727_ back as the panel's 176 by 176 size. m_280003_ draws
        // f_169604_ at f_97730_, f_97731_ (8, 82).
        this.f_97726_ = 176;
        this.f_97727_ = 176;
        this.f_97731_ = 82;
        this.f_97730_ = 8;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Read after super.m_7856_(). m_7286_ draws from the same pair, so buttons and panel share
        // one origin.
        int left = this.f_97735_;
        int top = this.f_97736_;

        // The step buttons sit in one row at top+36 around the radius box at x 62 to 114: -10
        // spans 10 to 36, -1 spans 38 to 60, +1 spans 116 to 138, and +10 spans 140 to 166.
        btnDec10 = GadgetButton.gadget(Component.m_237113_("-10"), b -> adjustRadius(-10))
                .bounds(left + 10, top + 36, 26, 16).style(GadgetButton.Style.NORMAL).build();
        btnDec1 = GadgetButton.gadget(Component.m_237113_("-1"), b -> adjustRadius(-1))
                .bounds(left + 38, top + 36, 22, 16).style(GadgetButton.Style.NORMAL).build();

        btnInc1 = GadgetButton.gadget(Component.m_237113_("+1"), b -> adjustRadius(1))
                .bounds(left + 116, top + 36, 22, 16).style(GadgetButton.Style.NORMAL).build();
        btnInc10 = GadgetButton.gadget(Component.m_237113_("+10"), b -> adjustRadius(10))
                .bounds(left + 140, top + 36, 26, 16).style(GadgetButton.Style.NORMAL).build();

        m_142416_(btnDec10);
        m_142416_(btnDec1);
        m_142416_(btnInc1);
        m_142416_(btnInc10);

        // Label and style come from isEnabled() only here; later changes reach the button through
        // updatePowerButton.
        btnPower = GadgetButton.gadget(getPowerButtonText(f_97732_.isEnabled()), b -> togglePower())
                .bounds(left + 10, top + 56, 156, 18)
                .style(f_97732_.isEnabled() ? GadgetButton.Style.PRIMARY : GadgetButton.Style.DANGER)
                .build();
        m_142416_(btnPower);
    }

    private void adjustRadius(int delta) {
        // The press sound plays on every click, even when the radius is already at a limit and
        // nothing else happens.
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0F, 1.0F);
        }
        int current = f_97732_.getRadius();
        // Clamps current+delta into MIN_RADIUS to MAX_RADIUS. At MAX_RADIUS, +1 and +10 both give
        // the current value, so the check below skips both the set and the packet.
        int newR = Math.max(AntiPortalFieldGenBlockEntity.MIN_RADIUS, Math.min(AntiPortalFieldGenBlockEntity.MAX_RADIUS, current + delta));
        if (newR != current) {
            f_97732_.setRadius(newR);
            sendConfigUpdate(newR, f_97732_.isEnabled());
        }
    }

    private void togglePower() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0F, 1.0F);
        }
        // The flag is flipped locally and the button restyled before sending. The packet carries
        // the current radius with the new flag, so the server always receives both values.
        boolean newEnabled = !f_97732_.isEnabled();
        f_97732_.setEnabled(newEnabled);
        updatePowerButton(newEnabled);
        sendConfigUpdate(f_97732_.getRadius(), newEnabled);
    }

    private void updatePowerButton(boolean enabled) {
        if (btnPower != null) {
            // The cast relies on btnPower having been built by GadgetButton.gadget in m_7856_;
            // setStyle exists only on GadgetButton.
            btnPower.m_93666_(getPowerButtonText(enabled));
            ((GadgetButton) btnPower).setStyle(enabled ? GadgetButton.Style.PRIMARY : GadgetButton.Style.DANGER);
        }
    }

    private Component getPowerButtonText(boolean enabled) {
        return enabled ? Component.m_237113_("POWER: ON") : Component.m_237113_("POWER: OFF");
    }

    private void sendConfigUpdate(int radius, boolean enabled) {
        ModMessages.sendToServer(new C2SUpdateAntiPortalConfigPacket(f_97732_.getBlockPos(), radius, enabled));
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Re-applies the enabled state every time this runs, so the button also follows changes to
        // f_97732_ that togglePower did not make. btnPower is null until m_7856_ has run.
        if (btnPower != null) {
            updatePowerButton(f_97732_.isEnabled());
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        int left = f_97735_;
        int top = f_97736_;

        // Dark industrial panel
        int outerBorder = 0xFF121720; // near-black
        int innerPanel = 0xFF18202A; // dark panel
        int topBevel = 0xFF00E5FF; // cyan accent

        // Order matters: the full outer fill goes first, the inner panel inset by 2 px leaves a 2
        // px frame, and the four edge strips then paint over that frame.
        graphics.m_280509_(left, top, left + f_97726_, top + f_97727_, outerBorder);
        graphics.m_280509_(left + 2, top + 2, left + f_97726_ - 2, top + f_97727_ - 2, innerPanel);

        graphics.m_280509_(left, top, left + f_97726_, top + 2, topBevel);
        graphics.m_280509_(left, top + f_97727_ - 2, left + f_97726_, top + f_97727_, 0xFF0088AA);
        graphics.m_280509_(left, top, left + 2, top + f_97727_, 0xFF00AACC);
        graphics.m_280509_(left + f_97726_ - 2, top, left + f_97726_, top + f_97727_, 0xFF00AACC);

        // Status display bar
        boolean isActive = f_97732_.isActive();
        // The strip reads isActive(), while the power button reads isEnabled(), so the two
        // displays come from separate values.
        int stripBg = isActive ? 0xFF0A261E : 0xFF2A0E12;
        int stripBorder = isActive ? 0xFF00FF99 : 0xFFFF3344;
        graphics.m_280509_(left + 10, top + 18, left + 166, top + 32, stripBg);
        // Four 1 px rectangles over the strip fill form its border. The strip spans x 10 to 166,
        // the same span as the 156 px power button.
        graphics.m_280509_(left + 10, top + 18, left + 166, top + 19, stripBorder);
        graphics.m_280509_(left + 10, top + 31, left + 166, top + 32, stripBorder);
        graphics.m_280509_(left + 10, top + 18, left + 11, top + 32, stripBorder);
        graphics.m_280509_(left + 165, top + 18, left + 166, top + 32, stripBorder);

        String indicatorText = isActive ? "\u25cf SHIELD ACTIVE" : "\u25cb SHIELD OFFLINE";
        int indicatorColor = isActive ? 0x00FFCC : 0xFF6677;
        graphics.m_280056_(f_96547_, indicatorText, left + 16, top + 21, indicatorColor, false);

        // Radius counter box
        graphics.m_280509_(left + 62, top + 36, left + 114, top + 52, 0xFF080D12);
        graphics.m_280509_(left + 62, top + 36, left + 114, top + 37, 0xFF00E5FF);
        graphics.m_280509_(left + 62, top + 51, left + 114, top + 52, 0xFF00E5FF);
        graphics.m_280509_(left + 62, top + 36, left + 63, top + 52, 0xFF00E5FF);
        graphics.m_280509_(left + 113, top + 36, left + 114, top + 52, 0xFF00E5FF);

        // Half of rWidth is subtracted from 88, the middle of the 62 to 114 box; for example, an
        // rWidth of 20 starts the text at 78.
        String rStr = String.valueOf(f_97732_.getRadius()) + "m";
        int rWidth = f_96547_.m_92895_(rStr);
        graphics.m_280056_(f_96547_, rStr, left + 88 - rWidth / 2, top + 40, 0x00FFFF, false);

        // Separator
        graphics.m_280509_(left + 8, top + 78, left + 168, top + 79, 0xFF0088AA);

        // Player inventory slots (rows 9-35)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int slotX = left + 8 + col * 18;
                int slotY = top + 94 + row * 18;
                renderTechSlot(graphics, slotX - 1, slotY - 1);
            }
        }
        // Hotbar (slots 0-8)
        for (int col = 0; col < 9; col++) {
            int slotX = left + 8 + col * 18;
            int slotY = top + 152;
            renderTechSlot(graphics, slotX - 1, slotY - 1);
        }
    }

    private void renderTechSlot(GuiGraphics graphics, int x, int y) {
        // The fill goes first, then four 1 px edges. The bottom and right edges are drawn last, so
        // they overwrite the top-right and bottom-left corner pixels of the top and left lips.
        graphics.m_280509_(x, y, x + 18, y + 18, 0xFF0C1016); // dark metallic fill
        graphics.m_280509_(x, y, x + 18, y + 1, 0xFF1E2836); // top lip
        graphics.m_280509_(x, y, x + 1, y + 18, 0xFF1E2836); // left lip
        graphics.m_280509_(x, y + 17, x + 18, y + 18, 0xFF2A384A); // bottom edge
        graphics.m_280509_(x + 17, y, x + 18, y + 18, 0xFF2A384A); // right edge
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, Component.m_237113_("ANTI-PORTAL GENERATOR"), 8, 5, 0x00E5FF, false);

        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xA0B0C0, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before super.m_88315_ and m_280072_ after it, so what they draw lies
        // under and over the screen.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
