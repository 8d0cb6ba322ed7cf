package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Universal stylized UI rendering engine for Rick's Portal Gun.
 * Provides consistent, compact, industrial-style components for all nested screens.
 */
public class GadgetGuiUtils {

    // Industrial Colors
    public static final int COLOR_CHASSIS_BG = 0xFF24272C;
    public static final int COLOR_CHASSIS_LIGHT = 0xFF454952;
    public static final int COLOR_CHASSIS_DARK = 0xFF121417;
    public static final int COLOR_SHADOW = 0xFF08090A;

    public static final int COLOR_HEADER_BG = 0xFF1A1D22;
    public static final int COLOR_HEADER_BORDER = 0xFF353942;

    public static final int COLOR_CRT_BG = 0xFF061309;
    public static final int COLOR_CRT_BORDER = 0xFF0F2213;
    public static final int COLOR_CRT_SHEEN = 0xFF0B2412;

    public static final int COLOR_TEXT_PHOSPHOR = 0xFF3DE665;
    public static final int COLOR_TEXT_AMBER = 0xFFFFB326;
    public static final int COLOR_TEXT_CYAN = 0xFF36D7E8;
    public static final int COLOR_TEXT_MUTED = 0xFF8A909C;

    public static final int COLOR_FLUID_GREEN_MID = 0xFF2FE65B;
    public static final int COLOR_FLUID_GREEN_TOP = 0xFF85FFA4;
    public static final int COLOR_FLUID_GREEN_BOT = 0xFF199E39;

    /**
     * Renders the main device enclosure chassis.
     */
    public static void renderChassis(GuiGraphics g, int x, int y, int width, int height) {
        // Shadow/Outline
        g.m_280509_(x - 2, y - 2, x + width + 2, y + height + 2, COLOR_SHADOW);

        // Main Body
        g.m_280509_(x, y, x + width, y + height, COLOR_CHASSIS_BG);

        // Top/Left Highlights (3D Lighting)
        g.m_280509_(x, y, x + width, y + 2, COLOR_CHASSIS_LIGHT);
        // Later calls paint over earlier ones. Drawing the dark strips after the light ones gives
        // the bottom-left and top-right corners the dark color.
        g.m_280509_(x, y, x + 2, y + height, COLOR_CHASSIS_LIGHT);

        // Bottom/Right Shadows
        g.m_280509_(x, y + height - 2, x + width, y + height, COLOR_CHASSIS_DARK);
        g.m_280509_(x + width - 2, y, x + width, y + height, COLOR_CHASSIS_DARK);

        // Draw rivets in corners
        renderRivet(g, x + 4, y + 4);
        // Rivets are 3 pixels square, so an offset of 7 leaves the same 4-pixel margin on the
        // right and bottom as on the left and top: width - 7 + 3 = width - 4.
        renderRivet(g, x + width - 7, y + 4);
        renderRivet(g, x + 4, y + height - 7);
        renderRivet(g, x + width - 7, y + height - 7);
    }

    /**
     * Renders a horizontal metallic engraved header.
     */
    public static void renderHeader(GuiGraphics g, int x, int y, int width, int height) {
        // Outer border
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, COLOR_CHASSIS_DARK);

        // Background
        g.m_280509_(x, y, x + width, y + height, COLOR_HEADER_BG);

        // Bottom lip border
        g.m_280509_(x, y + height - 1, x + width, y + height, COLOR_HEADER_BORDER);

        // Mechanical highlighting
        g.m_280509_(x, y, x + width, y + 1, COLOR_CHASSIS_LIGHT);
    }

    /**
     * Renders the CRT display backplate (encloses text/visuals).
     */
    public static void renderTerminalScreen(GuiGraphics g, int x, int y, int width, int height) {
        // Bevel outlines
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, COLOR_CHASSIS_DARK);

        // Screen background
        g.m_280509_(x, y, x + width, y + height, COLOR_CRT_BG);

        // faint outer screen border
        g.m_280637_(x, y, width, height, COLOR_CRT_BORDER);

        // Subtle top console refraction sheen
        g.m_280509_(x + 1, y + 1, x + width - 1, y + 2, COLOR_CRT_SHEEN);
    }

    /**
     * Renders the illuminated glass fluid tube showing the charge level.
     */
    public static void renderFluidTube(GuiGraphics g, Font font, int x, int y, int width, int height, int charge, boolean showText) {
        // Socket handles (left and right)
        g.m_280509_(x - 2, y - 1, x, y + height + 1, 0xFF3F444C); // Left housing
        g.m_280509_(x + width, y - 1, x + width + 2, y + height + 1, 0xFF3F444C); // Right housing

        // Clear glass tube interior background
        g.m_280509_(x, y, x + width, y + height, 0xFF0D1710);

        // Glass outer rim frame
        g.m_280637_(x, y, width, height, 0xFF1C2C1E);

        // Render liquid level
        int fillWidth = (int)Math.round((width - 2) * (Math.max(0, Math.min(100, charge)) / 100.0));
        if (fillWidth > 0) {
            // The colors use the raw, unclamped charge: above 25 is green, 11 to 25 is amber, and
            // 10 or below is red.
            int fluidColorBase = charge > 25 ? COLOR_FLUID_GREEN_BOT : (charge > 10 ? 0xFFB28800 : 0xFF9E1D19);
            int fluidColorMid = charge > 25 ? COLOR_FLUID_GREEN_MID : (charge > 10 ? 0xFFFFCA18 : 0xFFE62F29);
            int fluidColorTop = charge > 25 ? COLOR_FLUID_GREEN_TOP : (charge > 10 ? 0xFFFFE875 : 0xFFFF8582);

            // Inner liquid fill
            g.m_280509_(x + 1, y + 1, x + 1 + fillWidth, y + height - 1, fluidColorMid);

            // Liquid bottom depth gradient substitute
            g.m_280509_(x + 1, y + height - 3, x + 1 + fillWidth, y + height - 1, fluidColorBase);

            // Bright top line and leading edge of the fluid
            g.m_280509_(x + 1, y + 1, x + 1 + fillWidth, y + 2, fluidColorTop);
            // The one-column leading edge is skipped when the tube is full, so the fluid meets the
            // rim without an extra bright column.
            if (fillWidth < width - 2) {
                g.m_280509_(x + fillWidth, y + 1, x + 1 + fillWidth, y + height - 1, fluidColorTop);
            }
        }

        // Draw internal 25/50/75 % gradations ticks
        for (int p = 25; p <= 75; p += 25) {
            // Tick positions truncate instead of rounding. With width 52 the ticks land at x+13,
            // x+26 and x+38.
            int gradX = x + 1 + (int)((width - 2) * (p / 100.0));
            g.m_280509_(gradX, y + 1, gradX + 1, y + 4, 0x55FFFFFF);
            g.m_280509_(gradX, y + height - 4, gradX + 1, y + height - 1, 0x55000000);
        }

        // Draw glass reflective highlight along the top interior
        g.m_280509_(x + 2, y + 1, x + width - 2, y + 2, 0x33FFFFFF);

        // The text sits 6 pixels to the right of the right socket, outside the given width, so
        // callers must leave room for it. (height - 8) / 2 centers an 8-pixel line. The number
        // shown is the raw charge, not the clamped one.
        if (showText && font != null) {
            int textX = x + width + 6;
            int textColor = charge > 25 ? 0xFF3DE665 : (charge > 10 ? 0xFFFFB326 : 0xFFFF4444);
            g.m_280056_(font, charge + "%", textX, y + (height - 8) / 2, textColor, true);
        }
    }

    /**
     * A 3x3 block with a single lighter center pixel.
     */
    public static void renderRivet(GuiGraphics g, int rx, int ry) {
        g.m_280509_(rx, ry, rx + 3, ry + 3, COLOR_CHASSIS_DARK);
        g.m_280509_(rx + 1, ry + 1, rx + 2, ry + 2, 0xFF5C636E);
    }

    /**
     * Renders a micro indicator LED.
     */
    public static void renderLed(GuiGraphics g, int x, int y, int color) {
        // Enclosure border
        g.m_280509_(x, y, x + 4, y + 4, 0xFF101214);
        // LED Light inside
        g.m_280509_(x + 1, y + 1, x + 3, y + 3, color);
        // Top reflective highlight spark
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, 0xFFFFFFFF);
    }
}
