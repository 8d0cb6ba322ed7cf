package org.VelroTix.ricks_stuff.client.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.portal.PortalMode;

public class PortalGunHudOverlay {

    public static final IGuiOverlay HUD_OVERLAY = (gui, guiGraphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        
        // Nothing is drawn without a local player or when the checked options flag is set.
        if (player == null || mc.f_91066_.f_92062_) return;

        ItemStack stack = getHeldGun(player);
        if (stack == null || !(stack.m_41720_() instanceof PortalGunItem gunItem)) return;

        Font font = mc.f_91062_;
        int charge = PortalGunItem.getCharge(stack);
        PortalMode mode = PortalGunItem.getMode(stack);

        if (PortalGunItem.isChargeBar(stack)) {
            renderChargeBar(guiGraphics, font, width, height, gunItem, charge, mode);
        }
    };

    private static void renderChargeBar(net.minecraft.client.gui.GuiGraphics guiGraphics, Font font, int width, int height, PortalGunItem gunItem, int charge, PortalMode mode) {
        // Dimensions
        int boxW = 120, boxH = 34;
        
        // Position logic based on Config anchor and offsets
        int x, y;
        // The anchor is trimmed and upper-cased, so " top_right " matches; null or unknown values
        // fall through to bottom-left.
        String anchor = Config.hudAnchor != null ? Config.hudAnchor.trim().toUpperCase() : "BOTTOM_LEFT";
        int offX = Config.hudOffsetX;
        int offY = Config.hudOffsetY;

        switch (anchor) {
            case "TOP_LEFT":
                x = offX;
                y = offY;
                break;
            case "TOP_RIGHT":
                // For right anchors, offX moves the box left from the right edge; for example,
                // width 320 with offX 5 gives x = 195.
                x = width - boxW - offX;
                y = offY;
                break;
            case "BOTTOM_RIGHT":
                x = width - boxW - offX;
                // For bottom anchors, offY moves the box up from the bottom edge.
                y = height - boxH - offY;
                break;
            case "BOTTOM_LEFT":
            default:
                x = offX;
                y = height - boxH - offY;
                break;
        }

        float scale = (float) Config.hudScale;
        // Scales within 0.01 of 1 skip the pose push and pop entirely.
        boolean scaled = Math.abs(scale - 1.0f) > 0.01f;

        if (scaled) {
            // This push must pair with the pop at the end of the method, so no return may be added
            // between them.
            guiGraphics.m_280168_().m_85836_();
            // Translate to the HUD anchor coordinate (the box's anchored corner), scale, translate back
            int pivotX = anchor.equals("TOP_RIGHT") || anchor.equals("BOTTOM_RIGHT") ? x + boxW : x;
            int pivotY = anchor.equals("TOP_LEFT") || anchor.equals("TOP_RIGHT") ? y : y + boxH;
            guiGraphics.m_280168_().m_252880_(pivotX, pivotY, 0.0f);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
            guiGraphics.m_280168_().m_252880_(-pivotX, -pivotY, 0.0f);
        }

        // 1. Outer panel frame with metal edges (High contrast)
        // Outer border (dark shadow)
        guiGraphics.m_280509_(x - 1, y - 1, x + boxW + 1, y + boxH + 1, 0xFF08090A); 
        // Panel body (stylized metallic hull)
        guiGraphics.m_280509_(x, y, x + boxW, y + boxH, 0xFF2A2D32); 
        // Panel bevel top (shiny edge)
        guiGraphics.m_280509_(x, y, x + boxW, y + 1, 0xFF4A4E57); 
        guiGraphics.m_280509_(x, y, x + 1, y + boxH, 0xFF4A4E57); 
        // Panel bevel bottom
        guiGraphics.m_280509_(x, y + boxH - 1, x + boxW, y + boxH, 0xFF141618);
        guiGraphics.m_280509_(x + boxW - 1, y, x + boxW, y + boxH, 0xFF141618);

        // 4 metallic screws in corners
        renderRivet(guiGraphics, x + 2, y + 2);
        // Rivets are 3 px wide, so boxW - 5 leaves the same 2 px margin as the left side.
        renderRivet(guiGraphics, x + boxW - 5, y + 2);
        renderRivet(guiGraphics, x + 2, y + boxH - 5);
        renderRivet(guiGraphics, x + boxW - 5, y + boxH - 5);

        // 2. Top status screen (LCD display)
        int screenX = x + 8;
        int screenY = y + 4;
        int screenW = boxW - 16;
        int screenH = 11;
        
        // LCD screen dark recessed screen
        guiGraphics.m_280509_(screenX - 1, screenY - 1, screenX + screenW + 1, screenY + screenH + 1, 0xFF101214); 
        guiGraphics.m_280509_(screenX, screenY, screenX + screenW, screenY + screenH, 0xFF061309); 
        // Screen glass reflection
        guiGraphics.m_280509_(screenX, screenY, screenX + screenW, screenY + 1, 0xFF0B2613); 
        
        // LIFO is shown as OVERRIDE and FIFO as CYCLE; any other mode shows its upper-cased
        // display name.
        String modeName = mode == PortalMode.LIFO ? "OVERRIDE" : 
                         (mode == PortalMode.FIFO ? "CYCLE" : mode.getDisplayName().toUpperCase());
        
        // Draw text in LCD green monochrome style
        String modeText = "MODE: " + modeName;
        guiGraphics.m_280056_(font, modeText, screenX + 3, screenY + 2, 0xFF38E55E, false);

        // 3. Indicator light at the right end of the LCD
        int ledColor = charge > 20 ? 0xFF00FF66 : (charge > 0 ? 0xFFFFBB00 : 0xFFFF2222);
        // Glowing lamp effect
        guiGraphics.m_280509_(screenX + screenW - 6, screenY + 3, screenX + screenW - 2, screenY + 7, ledColor);
        guiGraphics.m_280509_(screenX + screenW - 5, screenY + 4, screenX + screenW - 3, screenY + 6, 0xFFFFFFFF);

        // 4. Charge Tube fluid display (Glass Cylinder with liquid store)
        int tubeX = x + 8;
        int tubeY = y + 18;
        int tubeW = 74;
        int tubeH = 10;

        // Outer case of the tube
        guiGraphics.m_280509_(tubeX - 2, tubeY - 1, tubeX, tubeY + tubeH + 1, 0xFF3F444C); // Left rim
        guiGraphics.m_280509_(tubeX + tubeW, tubeY - 1, tubeX + tubeW + 2, tubeY + tubeH + 1, 0xFF3F444C); // Right rim
        // Tube glass base (dark metallic interior)
        guiGraphics.m_280509_(tubeX, tubeY, tubeX + tubeW, tubeY + tubeH, 0xFF0D1710); 
        // Outer tube border
        guiGraphics.m_280637_(tubeX, tubeY, tubeW, tubeH, 0xFF1B2A1E); 

        // Compute fluid width (scale to charge up to 100%)
        int fillW = (int) Math.round((tubeW - 2) * (Math.max(0, Math.min(100, charge)) / 100.0));
        if (fillW > 0) {
            // Liquid colors by charge level: base (darker bottom), mid (body), top (surface highlight)
            int fluidBase = charge > 25 ? 0xFF199E39 : (charge > 10 ? 0xFFB28800 : 0xFF9E1D19);
            int fluidMid = charge > 25 ? 0xFF2FE65B : (charge > 10 ? 0xFFFFCA18 : 0xFFE62F29);
            int fluidTop = charge > 25 ? 0xFF85FFA4 : (charge > 10 ? 0xFFFFE875 : 0xFFFF8582);

            // Draw main fluid fill under the surface
            guiGraphics.m_280509_(tubeX + 1, tubeY + 1, tubeX + 1 + fillW, tubeY + tubeH - 1, fluidMid);
            // Draw darker bottom of the fluid
            guiGraphics.m_280509_(tubeX + 1, tubeY + tubeH - 3, tubeX + 1 + fillW, tubeY + tubeH - 1, fluidBase);
            
            // Liquid surface line highlight
            guiGraphics.m_280509_(tubeX + 1, tubeY + 1, tubeX + 1 + fillW, tubeY + 2, fluidTop);

            // The meniscus overwrites the last fluid column and is skipped when the tube is full.
            if (fillW < tubeW - 2) {
                // Top meniscus edge
                guiGraphics.m_280509_(tubeX + fillW, tubeY + 1, tubeX + 1 + fillW, tubeY + tubeH - 1, fluidTop);
            }
        }

        // Quarter step (25%, 50%, 75%) markers inside tube glass
        for (int p = 25; p <= 75; p += 25) {
            // Example: p = 25 gives (int)(72 * 0.25) = 18, so the marker sits at tubeX + 19.
            int gx = tubeX + 1 + (int)((tubeW - 2) * (p / 100.0));
            guiGraphics.m_280509_(gx, tubeY + 1, gx + 1, tubeY + 4, 0x55FFFFFF); // Highlight
            guiGraphics.m_280509_(gx, tubeY + tubeH - 4, gx + 1, tubeY + tubeH - 1, 0x55000000); // Shadow
        }
        // Glass shiny reflection stripe
        guiGraphics.m_280509_(tubeX + 2, tubeY + 1, tubeX + tubeW - 2, tubeY + 2, 0x33FFFFFF); 

        // Charge Percent label next to the tube
        int textX = tubeX + tubeW + 5;
        int textColor = charge > 25 ? 0xFF38E55E : (charge > 10 ? 0xFFFFCC22 : 0xFFFF4444);
        // The label shows the raw charge, even though the fill width was clamped.
        guiGraphics.m_280056_(font, charge + "%", textX, tubeY + 1, textColor, true);

        if (scaled) {
            guiGraphics.m_280168_().m_85849_();
        }
    }

    private static void renderRivet(net.minecraft.client.gui.GuiGraphics guiGraphics, int rx, int ry) {
        guiGraphics.m_280509_(rx, ry, rx + 3, ry + 3, 0xFF141618); // Core rivet hole
        guiGraphics.m_280509_(rx + 1, ry + 1, rx + 2, ry + 2, 0xFF5A606A); // Rivet reflection
    }

    private static ItemStack getHeldGun(LocalPlayer player) {
        // The main hand is checked first, so it wins when both hands hold a gun.
        if (player.m_21205_().m_41720_() instanceof PortalGunItem) return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof PortalGunItem) return player.m_21206_();
        return null;
    }
}
