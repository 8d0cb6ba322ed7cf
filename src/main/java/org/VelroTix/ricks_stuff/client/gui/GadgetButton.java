/*
 * Draws a button entirely from filled rectangles and its label. Colours come from three states
 * crossed with one of three Style values; the states are f_93623_ false, hovered, or neither. A
 * Builder collects the label, press handler, bounds and style and passes them to the
 * seven-argument constructor. setStyle restyles a button after it is built, which AntiPortalScreen
 * uses when power changes.
 */
package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class GadgetButton extends Button {
    public enum Style { NORMAL, PRIMARY, DANGER }

    private Style style = Style.NORMAL;

    public GadgetButton(int x, int y, int width, int height, Component message, OnPress onPress, Style style) {
        super(x, y, width, height, message, onPress, f_252438_);
        // A null style becomes NORMAL, so a build without style(...) or with style(null) still has
        // a value here.
        this.style = style != null ? style : Style.NORMAL;
    }

    public GadgetButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        this(x, y, width, height, message, onPress, Style.NORMAL);
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return this.style;
    }

    public static Builder gadget(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        /**
         * If bounds() is never called, the button gets x and y 0 and the 120 by 20 size below.
         */
        private int x;
        private int y;
        private int width = 120;
        private int height = 20;
        private Style style = Style.NORMAL;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder style(Style style) {
            this.style = style;
            return this;
        }

        /**
         * Each build() makes a new button from the current fields, so one Builder can be reused
         * after changing bounds or style.
         */
        public GadgetButton build() {
            return new GadgetButton(x, y, width, height, message, onPress, style);
        }
    }

    /**
     * All colours are chosen before any drawing. Layers then overwrite earlier ones in order: the
     * border, a face inset 1 px, four 1 px bevels (bottom and right last, so they take the shared
     * corners), the optional LED, and the label.
     */
    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        boolean hovered = this.m_198029_();
        int x = this.m_252754_();
        int y = this.m_252907_();
        int w = this.m_5711_();
        int h = this.m_93694_();

        // Colors based on style and state
        int bg, bevelLight, bevelDark, border, ledColor, textColor;

        // f_93623_ is tested before hover, so when it is false the first colour set is used
        // whatever the hover state or style.
        if (!this.f_93623_) {
            bg = 0xFF181A1D;
            bevelLight = 0xFF24272C;
            bevelDark = 0xFF0F1113;
            border = 0xFF0A0B0D;
            ledColor = 0xFF282B30;
            textColor = 0xFF555B66;
        } else if (hovered) {
            // Any style other than PRIMARY or DANGER falls to default, which here means NORMAL.
            switch (style) {
                case PRIMARY:
                    bg = 0xFF223828;
                    bevelLight = 0xFF35613F;
                    bevelDark = 0xFF142419;
                    border = 0xFF3DE665;
                    ledColor = 0xFF45FF70;
                    textColor = 0xFF85FFA4;
                    break;
                case DANGER:
                    bg = 0xFF382022;
                    bevelLight = 0xFF613034;
                    bevelDark = 0xFF241315;
                    border = 0xFFFF4444;
                    ledColor = 0xFFFF4545;
                    textColor = 0xFFFF9E9E;
                    break;
                default: // NORMAL
                    bg = 0xFF2F333C;
                    bevelLight = 0xFF545C6C;
                    bevelDark = 0xFF181B20;
                    border = 0xFF36D7E8;
                    ledColor = 0xFF36D7E8;
                    textColor = 0xFFFFFFFF;
                    break;
            }
        } else {
            switch (style) {
                case PRIMARY:
                    bg = 0xFF1D2C22;
                    bevelLight = 0xFF2E4D38;
                    bevelDark = 0xFF111C15;
                    border = 0xFF18241C;
                    ledColor = 0xFF2BB54D;
                    textColor = 0xFF4AE673;
                    break;
                case DANGER:
                    bg = 0xFF2C1C1E;
                    bevelLight = 0xFF4D2C30;
                    bevelDark = 0xFF1C1113;
                    border = 0xFF241618;
                    ledColor = 0xFFB52B2B;
                    textColor = 0xFFE65555;
                    break;
                default: // NORMAL
                    bg = 0xFF22252B;
                    bevelLight = 0xFF444955;
                    bevelDark = 0xFF131518;
                    border = 0xFF0D0E10;
                    ledColor = 0xFF484E5A;
                    textColor = 0xFFD2D6DF;
                    break;
            }
        }

        // 1. Draw Outer Border
        guiGraphics.m_280509_(x, y, x + w, y + h, border);

        // 2. Draw Inner Body/Face
        guiGraphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, bg);

        // 3. Draw Minecraft-style 3D Bevel (Top and Left faces lighter, Bottom and Right faces darker)
        // Top bevel
        guiGraphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, bevelLight);
        // Left bevel
        guiGraphics.m_280509_(x + 1, y + 1, x + 2, y + h - 1, bevelLight);
        // Bottom bevel
        guiGraphics.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, bevelDark);
        // Right bevel
        guiGraphics.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, bevelDark);

        // 4. Little LED Indicators (if button is tall/wide enough)
        if (h >= 14 && w >= 30) {
            // Draw a small square LED on the left side
            int ledX = x + 4;
            // (h - 4)/2 uses integer division: h 18 gives y+7, h 16 gives y+6. The LED needs h>=14
            // and w>=30, so the 22 and 26 px step buttons in AntiPortalScreen get none.
            int ledY = y + (h - 4) / 2;
            // LED outline
            guiGraphics.m_280509_(ledX - 1, ledY - 1, ledX + 4, ledY + 4, 0xFF0D0E10);
            // The 3 by 3 light sits inside a 5 by 5 dark square drawn just before it, leaving a 1
            // px frame on every side.
            guiGraphics.m_280509_(ledX, ledY, ledX + 3, ledY + 3, ledColor);
            // Glow center tip
            if (hovered && this.f_93623_) {
                // A single white pixel at the LED's centre, drawn only when the button is hovered
                // and f_93623_ is true.
                guiGraphics.m_280509_(ledX + 1, ledY + 1, ledX + 2, ledY + 2, 0xFFFFFFFF);
            }
        }

        // 5. Draw Centered Text
        int textOffsetLeft = (h >= 14 && w >= 45) ? 4 : 0; // shift text right to make room for the LED
        // The text shift needs w>=45 while the LED needs only w>=30, so buttons 30 to 44 px wide
        // get an LED with unshifted text. Adding 4 before halving moves textX 2 px right: the 156
        // px power button gives x+80 instead of x+78.
        int textX = x + (w + textOffsetLeft) / 2;
        // h 16 gives y+4 and h 18 gives y+5, since the division truncates.
        int textY = y + (h - 8) / 2;
        guiGraphics.m_280653_(font, this.m_6035_(), textX, textY, textColor);
    }
}
