/*
 * Draws a cockpit heads-up display while the local player rides a SpaceCruiserEntity. The
 * HUD_OVERLAY lambda returns early when there is no player, when the options flag f_92062_ is set,
 * or when the vehicle is not a cruiser. Otherwise it draws three layers in a fixed order: a red
 * emergency tint with an optional banner, a roll-tilted reticle for the pilot when the camera
 * check passes, and a configurable dashboard panel. Each helper reads ship state directly and
 * animates from the ship's tick counter plus partialTick. The reticle and the dashboard each push
 * and pop the pose stack so their transforms stay local.
 */
package org.VelroTix.ricks_stuff.client.overlay;

import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.VelroTix.ricks_stuff.Config;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;

/**
 * All state is static; HUD_OVERLAY is the only public member and the remaining methods are private
 * drawing helpers it calls.
 */
public class SpaceCruiserHudOverlay {
    /**
     * The width and height are screen dimensions in GUI units, and every position below is derived
     * from them; partialTick is passed down for smooth animation between ticks.
     */
    public static final IGuiOverlay HUD_OVERLAY = (gui, guiGraphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;

        // Returning here happens before any pose stack push, so no matching pop is needed.
        if (player == null || mc.f_91066_.f_92062_) return;

        Entity vehicle = player.m_20202_();
        // A null vehicle fails the instanceof test as well, so a player who is not riding sees
        // nothing.
        if (!(vehicle instanceof SpaceCruiserEntity ship)) return;

        Font font = mc.f_91062_;
        // This is a reference comparison: only the entity returned by m_6688_ counts as pilot, and
        // every other rider is shown as a passenger.
        boolean isPilot = ship.m_6688_() == player;

        // 1. EMERGENCY FULL-SCREEN RED FLASHES (High Impact Feedback)
        renderEmergencyAlerts(guiGraphics, font, width, height, ship, partialTick);

        // 2. SUBTLE INDUSTRIAL WINDSHIELD CENTER RETICLE (Tilting with roll)
        if (isPilot && mc.f_91066_.m_92176_().m_90612_()) {
            // The reticle is drawn after the alerts, so it sits on top of the red tint.
            renderWindshieldReticle(guiGraphics, width, height, ship, partialTick);
        }

        // 3. CONFIGURABLE COCKPIT FLIGHT RECORDER & CONTROL DASHBOARD
        renderCruiserDashboard(guiGraphics, font, width, height, ship, isPilot, partialTick);
    };

    /**
     * The ship is critical when it is crashing, broken, or at zero or lower health; only crashing
     * and broken get a banner, so a zero-health ship with neither flag shows just the weakest
     * tint.
     */
    private static void renderEmergencyAlerts(GuiGraphics guiGraphics, Font font, int width, int height, SpaceCruiserEntity ship, float partialTick) {
        boolean isCritical = ship.isCrashing() || ship.isBroken() || ship.getHealth() <= 0F;
        if (!isCritical) return;

        // Smooth flashing pulsing tint (sine-based breathing rhythm)
        float pulse = (float) Math.pow(Math.max(0, Math.sin((ship.f_19797_ + partialTick) * 0.35f)), 2);
        // The sine is clipped at zero, so the tint is dark for half of each cycle, and squaring
        // sharpens the peak; at 0.35 rad per tick one cycle is about 18 ticks, and a pulse of 0.5
        // while crashing gives an alpha of 50.
        int vAlpha = (int) (pulse * (ship.isCrashing() ? 100 : ship.isBroken() ? 60 : 40));

        // During the dark half vAlpha is 0 and the fills would be fully transparent, so they are
        // skipped.
        if (vAlpha > 0) {
            // The alpha goes in the top byte; its maximum of 100 keeps even the strongest flash
            // translucent.
            int topColor = (vAlpha << 24) | 0xDD0000; // Warning Red
            // The top quarter fades from red at the edge to transparent, and the bottom band lists
            // the colors the other way round, so both bands fade toward the middle of the screen.
            guiGraphics.m_280024_(0, 0, width, height / 4, topColor, 0x00DD0000);
            guiGraphics.m_280024_(0, (height * 3) / 4, width, height, 0x00DD0000, topColor);
        }

        // Centered warning alert banner at screen top center
        if (ship.isCrashing()) {
            String warnTitle = "§c§l[ ! ] CRITICAL FAILURE: ENGINE ENGULFED [ ! ]";
            String warnSub = "§e§lPULL UP - TERRAIN PROXIMITY";
            int tw = font.m_92895_(warnTitle);
            int sw = font.m_92895_(warnSub);
            // Each banner sits one fifth of the way down; with height 240, bannerY is 48 and the
            // backing spans 44 to 72, enclosing the title at 48 and the subtitle at 60.
            int bannerY = height / 5;

            // Dark background banner
            guiGraphics.m_280509_(width / 2 - tw / 2 - 8, bannerY - 4, width / 2 + tw / 2 + 8, bannerY + 24, 0xCC180202);
            // Top alarm borders
            guiGraphics.m_280509_(width / 2 - tw / 2 - 8, bannerY - 4, width / 2 + tw / 2 + 8, bannerY - 3, 0xFFFF2222);
            // The box is 8 px wider than the title on each side, and its 1 px borders sit on its
            // top and bottom rows.
            guiGraphics.m_280509_(width / 2 - tw / 2 - 8, bannerY + 23, width / 2 + tw / 2 + 8, bannerY + 24, 0xFFFF2222);

            // Both lines are centred on their own measured widths, so a subtitle of a different
            // length still lines up under the title.
            guiGraphics.m_280056_(font, warnTitle, width / 2 - tw / 2, bannerY, 0xFF5555, false);
            guiGraphics.m_280056_(font, warnSub, width / 2 - sw / 2, bannerY + 12, 0xFFFFAA, false);
        } else if (ship.isBroken()) {
            // This is an else-if, so a ship that is both crashing and broken shows only the crash
            // banner.
            String warnTitle = "§c§l[ ! ] SYSTEM DISABLED: REPAIRS REQUIRED [ ! ]";
            String warnSub = "§7Shift + Right-Click with Iron Ingot to repair hull";
            int tw = font.m_92895_(warnTitle);
            int sw = font.m_92895_(warnSub);
            int bannerY = height / 5;

            guiGraphics.m_280509_(width / 2 - tw / 2 - 8, bannerY - 4, width / 2 + tw / 2 + 8, bannerY + 24, 0xCC180202);
            guiGraphics.m_280509_(width / 2 - tw / 2 - 8, bannerY - 4, width / 2 + tw / 2 + 8, bannerY - 3, 0xFFFF5555);
            guiGraphics.m_280509_(width / 2 - tw / 2 - 8, bannerY + 23, width / 2 + tw / 2 + 8, bannerY + 24, 0xFFFF5555);

            guiGraphics.m_280056_(font, warnTitle, width / 2 - tw / 2, bannerY, 0xFF5555, false);
            guiGraphics.m_280056_(font, warnSub, width / 2 - sw / 2, bannerY + 12, 0xCCCCCC, false);
        }
    }

    /**
     * Moves the origin to the screen centre and rotates by the negative interpolated roll, so
     * every rectangle below uses offsets around (0, 0).
     */
    private static void renderWindshieldReticle(GuiGraphics guiGraphics, int width, int height, SpaceCruiserEntity ship, float partialTick) {
        int cx = width / 2;
        int cy = height / 2;

        // Act as a virtual artificial horizon / attitude indicator by tilting with roll
        float roll = ship.getInterpolatedRoll(partialTick);

        // This push pairs with the pop at the end of the method; without the pop, the centre
        // translation and rotation would apply to everything drawn later in the frame.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(cx, cy, 0);
        // Rotate by inverse roll to keep the central pitch origin upright
        guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-roll));

        // Color priority is red for crashing or engine overload, then cyan for boosting, then the
        // default translucent green.
        int reticleColor = 0x8838E55E; // translucent green
        if (ship.isCrashing() || ship.isEngineOverloaded()) {
            reticleColor = 0xAAFF2A2A; // red alarm
        } else if (ship.isBoosting()) {
            reticleColor = 0xAA00E5FF; // cyan targeting output
        }

        // Target crosshair
        guiGraphics.m_280509_(-2, -1, 3, 0, reticleColor); // Left horizontal tail
        guiGraphics.m_280509_(-1, -2, 0, 3, reticleColor); // Top vertical tail
        guiGraphics.m_280509_(1, -2, 2, 3, reticleColor);  // Right vertical tail
        guiGraphics.m_280509_(0, 0, 1, 1, 0x00000000);     // Empty dot center

        // Wings (like a targeting reticle)
        guiGraphics.m_280509_(-22, -1, -8, 0, reticleColor); // Outer Left horizontal bar
        guiGraphics.m_280509_(-22, 0, -21, 4, reticleColor); // Tip drop Left
        guiGraphics.m_280509_(-14, 0, -13, 2, reticleColor); // Inner stub drop Left

        guiGraphics.m_280509_(9, -1, 23, 0, reticleColor);  // Outer Right horizontal bar
        guiGraphics.m_280509_(22, 0, 23, 4, reticleColor);  // Tip drop Right
        guiGraphics.m_280509_(14, 0, 15, 2, reticleColor);  // Inner stub drop Right

        // Relative movement path targeting indicator
        guiGraphics.m_280509_(-5, -12, 6, -11, 0x4438E55E); // top bar
        guiGraphics.m_280509_(-5, 11, 6, 12, 0x4438E55E);   // bottom bar

        // Dynamic thruster pulsations (when boosting, chevrons shift outward)
        if (ship.isBoosting()) {
            // The pulse runs from -1 to 1, so spread swings between 24 and 28, placing the
            // chevrons just outside the wing tips at ±22.
            float pulse = (float) Math.sin((ship.f_19797_ + partialTick) * 0.5F);
            int spread = (int) (26 + pulse * 2.0f);
            int boostColor = 0xCCD926FF;
            // Glowing violet chevrons outside targeting wings
            guiGraphics.m_280509_(-spread - 3, -4, -spread - 2, 5, boostColor);
            guiGraphics.m_280509_(-spread - 1, -2, -spread, 3, boostColor);
            guiGraphics.m_280509_(spread + 2, -4, spread + 3, 5, boostColor);
            guiGraphics.m_280509_(spread, -2, spread + 1, 3, boostColor);
        }

        // Restores the pose pushed at the start of the method.
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Lays out a fixed 204 by 58 panel at a configured corner, optionally scales it, lifts it to z
     * 400, then draws the power bay, the telemetry bay and the status bay from left to right.
     */
    private static void renderCruiserDashboard(GuiGraphics guiGraphics, Font font, int width, int height, SpaceCruiserEntity ship, boolean isPilot, float partialTick) {
        // High-density Cockpit dashboard parameters
        int boxW = 204;
        int boxH = 58;

        // Anchor options resolving
        String anchor = Config.hudAnchor != null ? Config.hudAnchor.trim().toUpperCase() : "BOTTOM_LEFT";
        int offX = Config.hudOffsetX;
        int offY = Config.hudOffsetY;

        int x, y;
        switch (anchor) {
            case "TOP_LEFT" -> { x = offX; y = offY; }
            // The right-hand anchors subtract the box width, so offX is measured from the right
            // edge; with width 427 and offX 4, x is 219.
            case "TOP_RIGHT" -> { x = width - boxW - offX; y = offY; }
            case "BOTTOM_RIGHT" -> { x = width - boxW - offX; y = height - boxH - offY; }
            case "BOTTOM_LEFT" -> { x = offX; y = height - boxH - offY; }
            default -> { x = offX; y = height - boxH - offY; } // Default: Bottom Left
        }

        // Apply configurable scale
        float scale = (float) Config.hudScale;
        // Scales within 0.01 of 1 skip the scale transform entirely.
        boolean scaled = Math.abs(scale - 1.0f) > 0.01f;

        guiGraphics.m_280168_().m_85836_();
        
        // Bring into Z level 400 so the panel draws over other elements
        guiGraphics.m_280168_().m_252880_(0, 0, 400);
        
        if (scaled) {
            // Translate to anchor base, scale, and translate back
            guiGraphics.m_280168_().m_252880_(x, y, 0);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
            guiGraphics.m_280168_().m_252880_(-x, -y, 0);
        }

        // Top Industrial Panel backing
        guiGraphics.m_280509_(x - 1, y - 1, x + boxW + 1, y + boxH + 1, 0xFF080A0C); // outer thin deep shadow frame
        guiGraphics.m_280509_(x, y, x + boxW, y + boxH, 0xFF14171B); // core dark panel base

        // Raised metal border edges
        guiGraphics.m_280509_(x, y, x + boxW, y + 1, 0xFF363C47); // top highlighted rim
        guiGraphics.m_280509_(x, y, x + 1, y + boxH, 0xFF363C47); // left highlighted rim
        guiGraphics.m_280509_(x, y + boxH - 1, x + boxW, y + boxH, 0xFF0A0B0E); // bottom shadowed rim
        guiGraphics.m_280509_(x + boxW - 1, y, x + boxW, y + boxH, 0xFF0A0B0E); // right shadowed rim

        // Metal panel screws (Rivets)
        renderRivet(guiGraphics, x + 2, y + 2);
        renderRivet(guiGraphics, x + boxW - 5, y + 2);
        renderRivet(guiGraphics, x + 2, y + boxH - 5);
        renderRivet(guiGraphics, x + boxW - 5, y + boxH - 5);

        // Label Ducttaped
        renderDuctTapePatch(guiGraphics, x + boxW - 46, y - 1, 28, 7);

        // Read roles status
        String roleText = isPilot ? "§aPILOT" : "§7PASSENGER";

        // Header logo title
        guiGraphics.m_280056_(font, "§8[§2CRUISER MK-III§8] " + roleText, x + 7, y + 3, 0xFFFFFF, false);

        // Readings
        double speedBlocksPerSec = ship.m_20184_().m_82553_() * 20.0;
        int speedKmh = (int) (speedBlocksPerSec * 3.6);
        // The altitude readout is m_20186_ truncated to an int.
        int alt = (int) ship.m_20186_();
        // Health and energy are read as 0 to 100 scales; a value above 100 just fills every
        // segment, because the loops stop at six.
        float healthPct = ship.getHealth() / 100.0f;
        float energyPct = ship.getEnergy() / 100.0f;

        // --- BOX 1. Power / Charge Bank (Left) ---
        int bay1X = x + 5;
        int bay1Y = y + 13;
        int bay1W = 50;
        int bay1H = 40;
        guiGraphics.m_280509_(bay1X, bay1Y, bay1X + bay1W, bay1Y + bay1H, 0xFF040D17); // dark charge container
        guiGraphics.m_280509_(bay1X, bay1Y, bay1X + bay1W, bay1Y + 1, 0xFF0A2238);     // blue top rim
        guiGraphics.m_280509_(bay1X, bay1Y, bay1X + 1, bay1Y + bay1H, 0xFF0A2238);     // blue left rim
        guiGraphics.m_280509_(bay1X + bay1W - 1, bay1Y, bay1X + bay1W, bay1Y + bay1H, 0xFF0A2238);
        guiGraphics.m_280509_(bay1X, bay1Y + bay1H - 1, bay1X + bay1W, bay1Y + bay1H, 0xFF0A2238);

        // The cast truncates the value, so an energy level of 99.9 reads as 99.
        int nrgPct = (int) (energyPct * 100);
        guiGraphics.m_280056_(font, "§3PWR", bay1X + 3, bay1Y + 3, 0x00E5FF, false);
        // The width is measured on the plain "N%" text, so the number's right edge sits 3 px
        // inside the bay border.
        guiGraphics.m_280056_(font, String.format("§b%d%%", nrgPct), bay1X + bay1W - font.m_92895_(nrgPct + "%") - 3, bay1Y + 3, 0xFFFFFF, false);

        // Ladder segments for energy battery
        int numNrgSegments = 6;
        int segW = 6;
        int segH = 14;
        int segGap = 1;
        int segStartX = bay1X + 4;
        int segStartY = bay1Y + 14;
        // Rounds to the nearest of six segments: an energy of 50 lights 3, 8 lights none because
        // 0.48 rounds to 0, and 9 lights 1.
        int activeNrgSegments = Math.round(energyPct * numNrgSegments);

        for (int i = 0; i < numNrgSegments; i++) {
            int sx = segStartX + i * (segW + segGap);
            boolean active = i < activeNrgSegments;
            if (active) {
                int segColor = 0xFF00D2FF;
                // Below 20 %, the lit cells turn amber for 5 of every 10 ticks.
                if (energyPct < 0.2F && (ship.f_19797_ % 10 < 5)) segColor = 0xFFFFAA00; // alarm flashing charge
                guiGraphics.m_280509_(sx, segStartY, sx + segW, segStartY + segH, segColor);
                guiGraphics.m_280509_(sx + 1, segStartY + 1, sx + segW - 1, segStartY + 3, 0xFF80EAFF); // glowing cell reflection
            } else {
                guiGraphics.m_280509_(sx, segStartY, sx + segW, segStartY + segH, 0xFF061824); // empty cell
            }
        }

        // BOOST is checked first, so it hides the LOW warning while boosting.
        String nrgStatus = ship.isBoosting() ? "§d[BOOST]" : (energyPct < 0.2F ? "§e[LOW]" : "§3CHARGE");
        guiGraphics.m_280056_(font, nrgStatus, bay1X + 3, bay1Y + 30, 0x88AACC, false);

        // --- BOX 2. Attitude / Flight Telemetry (Center) ---
        int bay2X = x + 58;
        int bay2Y = y + 13;
        int bay2W = 86;
        int bay2H = 40;
        guiGraphics.m_280509_(bay2X, bay2Y, bay2X + bay2W, bay2Y + bay2H, 0xFF030F06); // deep space terminal
        guiGraphics.m_280509_(bay2X, bay2Y, bay2X + bay2W, bay2Y + 1, 0xFF0D3318); // green title line
        guiGraphics.m_280509_(bay2X, bay2Y, bay2X + 1, bay2Y + bay2H, 0xFF0D3318); // sidebar rim
        guiGraphics.m_280509_(bay2X + bay2W - 1, bay2Y, bay2X + bay2W, bay2Y + bay2H, 0xFF0D3318);
        guiGraphics.m_280509_(bay2X, bay2Y + bay2H - 1, bay2X + bay2W, bay2Y + bay2H, 0xFF0D3318);

        // Horizontal scanlines inside screen terminal
        for (int sl = bay2Y + 2; sl < bay2Y + bay2H - 1; sl += 2) {
            guiGraphics.m_280509_(bay2X + 1, sl, bay2X + bay2W - 1, sl + 1, 0xFF06180C); // subtle dark scanlines
        }

        guiGraphics.m_280056_(font, "§2SPD §a" + speedKmh + " §7km/h", bay2X + 4, bay2Y + 3, 0x38E55E, false);
        guiGraphics.m_280056_(font, "§2ALT §a" + alt + " §7m", bay2X + 4, bay2Y + 12, 0x38E55E, false);

        // Heading readout
        float yaw = (ship.m_146908_() % 360F + 360F) % 360F;
        String dirStr = getDirectionHeading(yaw);
        // %03d pads the heading to three digits, so a yaw of 7.9 shows as 007.
        guiGraphics.m_280056_(font, String.format("§2HDG §a%03d° §7%s", (int) yaw, dirStr), bay2X + 4, bay2Y + 21, 0x38E55E, false);

        // Telemetry Horizon Roll Level Indicator
        int hY = bay2Y + 33;
        guiGraphics.m_280509_(bay2X + 4, hY, bay2X + bay2W - 4, hY + 1, 0xFF0E3D1C); // bank scale horizon
        int centerBlip = bay2X + bay2W / 2;
        // Shift marker by the scaled roll, clamped to the scale width
        int bankOffset = Mth.m_14045_((int) (ship.getRoll() * 0.4f), -12, 12);
        guiGraphics.m_280509_(centerBlip + bankOffset - 3, hY - 1, centerBlip + bankOffset + 3, hY + 2, 0xFF38E55E); // bright green banking marker

        // --- BOX 3. Status Annunciators (Right) ---
        int bay3X = x + 147;
        int bay3Y = y + 13;
        int bay3W = 52;
        int bay3H = 40;
        guiGraphics.m_280509_(bay3X, bay3Y, bay3X + bay3W, bay3Y + bay3H, 0xFF0E1114); // grey caution panel
        guiGraphics.m_280509_(bay3X, bay3Y, bay3X + bay3W, bay3Y + 1, 0xFF222830);
        guiGraphics.m_280509_(bay3X, bay3Y, bay3X + 1, bay3Y + bay3H, 0xFF222830);
        guiGraphics.m_280509_(bay3X + bay3W - 1, bay3Y, bay3X + bay3W, bay3Y + bay3H, 0xFF222830);
        guiGraphics.m_280509_(bay3X, bay3Y + bay3H - 1, bay3X + bay3W, bay3Y + bay3H, 0xFF222830);

        // Dynamic green hull segment ladder
        int hullPct = (int) (healthPct * 100);
        guiGraphics.m_280056_(font, "§cHULL", bay3X + 3, bay3Y + 3, 0xFF5555, false);
        guiGraphics.m_280056_(font, String.format("§f%d%%", hullPct), bay3X + bay3W - font.m_92895_(hullPct + "%") - 3, bay3Y + 3, 0xFFFFFF, false);

        // Small segment dashes for hull health
        int numHullSegments = 6;
        int hSegW = 6;
        int hSegH = 6;
        int hSegGap = 1;
        int hSegStartX = bay3X + 4;
        int hSegStartY = bay3Y + 13;
        // Uses the same nearest-of-six rounding as the energy ladder, so a hull at 25 % lights
        // round(1.5) = 2 segments.
        int activeHullSegments = Math.round(healthPct * numHullSegments);

        for (int i = 0; i < numHullSegments; i++) {
            int sx = hSegStartX + i * (hSegW + hSegGap);
            boolean active = i < activeHullSegments;
            if (active) {
                int hullColor = 0xFF2FE65B; // sea-green standard
                // The later ifs override the earlier ones: at or below 50 % the segments turn
                // yellow, at or below 25 % red, and then they flicker to light red for 3 of every
                // 6 ticks.
                if (healthPct <= 0.50F) hullColor = 0xFFFFAA00; // Yellow warning
                if (healthPct <= 0.25F) hullColor = 0xFFFF2A2A; // Red critical
                if (healthPct <= 0.25F && (ship.f_19797_ % 6 < 3)) hullColor = 0xFFFF6666; // critical flicker
                guiGraphics.m_280509_(sx, hSegStartY, sx + hSegW, hSegStartY + hSegH, hullColor);
            } else {
                guiGraphics.m_280509_(sx, hSegStartY, sx + hSegW, hSegStartY + hSegH, 0xFF240A0A); // empty armor sector
            }
        }

        // Dashboard indicators (Lit Annunciator Chips / Layman-Friendly)
        int chipY = bay3Y + 22;

        // 1. Engines
        boolean engineStall = ship.isEngineOverloaded();
        boolean engineOn = ship.isEngineOn() && !ship.isBroken() && !ship.isCrashing();
        // A stall takes precedence over the on and off states and blinks between bright and dark
        // red every 3 ticks; the engine only counts as on when it is neither broken nor crashing.
        int engBg = engineStall ? (ship.f_19797_ % 6 < 3 ? 0xCCFF2222 : 0x66440000) : (engineOn ? 0xAA0C3814 : 0xAA181B20);
        String engTxt = engineStall ? "§fSTL" : (engineOn ? "§aENG" : "§8OFF");
        renderAnnunciatorChip(guiGraphics, font, bay3X + 3, chipY, 21, 7, engBg, engTxt);

        // 2. Mode / State
        String modeTxt;
        int modeBg;
        // Mode priority is crashing, then landed, then hover lock, then normal flight.
        if (ship.isCrashing()) {
            modeTxt = "§cDVE";
            modeBg = 0xAA550000;
        } else if (ship.isLanded()) {
            modeTxt = "§6LND";
            modeBg = 0xAA3D2808;
        } else if (ship.isHoverLock()) {
            modeTxt = "§9HVR";
            modeBg = 0xAA0C2448;
        } else {
            modeTxt = "§bFLT";
            modeBg = 0xAA082838;
        }
        renderAnnunciatorChip(guiGraphics, font, bay3X + 27, chipY, 22, 7, modeBg, modeTxt);

        // 3. Lights & Turbos on bottom row
        int chip2Y = bay3Y + 31;
        boolean lightsOn = ship.isHeadlightsOn();
        int lgtBg = lightsOn ? 0xAA403808 : 0xAA181B20;
        String lgtTxt = lightsOn ? "§eLGT" : "§8LGT";
        renderAnnunciatorChip(guiGraphics, font, bay3X + 3, chip2Y, 21, 7, lgtBg, lgtTxt);

        boolean boosting = ship.isBoosting();
        int bstBg = boosting ? 0xCCD926FF : 0xAA181B20;
        String bstTxt = boosting ? "§fBST" : "§8BST";
        renderAnnunciatorChip(guiGraphics, font, bay3X + 27, chip2Y, 22, 7, bstBg, bstTxt);

        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Draws a filled chip with 1 px light bevels on the top and left and dark bevels on the bottom
     * and right, then centres the text, assuming 8 px text height; with ch 7, (7 - 8) / 2 is 0 in
     * integer division, so the text starts at the chip's top row.
     */
    private static void renderAnnunciatorChip(GuiGraphics guiGraphics, Font font, int cx, int cy, int cw, int ch, int bgColor, String text) {
        guiGraphics.m_280509_(cx, cy, cx + cw, cy + ch, bgColor);
        guiGraphics.m_280509_(cx, cy, cx + cw, cy + 1, 0x44FFFFFF); // top highlight bevel
        guiGraphics.m_280509_(cx, cy, cx + 1, cy + ch, 0x44FFFFFF); // left highlight bevel
        guiGraphics.m_280509_(cx, cy + ch - 1, cx + cw, cy + ch, 0x44000000); // bottom shadow bevel
        guiGraphics.m_280509_(cx + cw - 1, cy, cx + cw, cy + ch, 0x44000000); // right shadow bevel
        int tw = font.m_92895_(text);
        int tx = cx + (cw - tw) / 2;
        int ty = cy + (ch - 8) / 2;
        guiGraphics.m_280056_(font, text, tx, ty, 0xFFFFFF, false);
    }

    private static void renderDuctTapePatch(GuiGraphics guiGraphics, int tx, int ty, int tw, int th) {
        guiGraphics.m_280509_(tx, ty, tx + tw, ty + th, 0xFF6D737D); // gunmetal grey duct tape body
        guiGraphics.m_280509_(tx, ty, tx + tw, ty + 1, 0xFF8A929E); // highlights
        guiGraphics.m_280509_(tx, ty + th - 1, tx + tw, ty + th, 0xFF4B515B); // shadow
        // With tw 28, i takes the values 3, 9, 15 and 21, giving four pairs of dark and light 1 px
        // stripes; the loop stops before tw - 3.
        for (int i = 3; i < tw - 3; i += 6) {
            guiGraphics.m_280509_(tx + i, ty + 1, tx + i + 1, ty + th - 1, 0xFF585F69); // ductape cross-hatch lines
            guiGraphics.m_280509_(tx + i + 1, ty + 1, tx + i + 2, ty + th - 1, 0xFF7D8591);
        }
    }

    /**
     * Draws a 3 by 3 dark square with a 1 px lighter dot in its centre.
     */
    private static void renderRivet(GuiGraphics guiGraphics, int rx, int ry) {
        guiGraphics.m_280509_(rx, ry, rx + 3, ry + 3, 0xFF0A0C0E); // deep bolt shadow
        guiGraphics.m_280509_(rx + 1, ry + 1, rx + 2, ry + 2, 0xFF5C6470); // center screw dot head
    }

    /**
     * Splits the circle into 45° sectors centred on each direction, with half-open bounds; the
     * input is expected in [0, 360), so a yaw of 100 falls in [67.5, 112.5) and returns W.
     */
    private static String getDirectionHeading(float yaw) {
        // Standard minecraft: 0=S, 90=W, 180=N, 270=E
        if (yaw >= 337.5F || yaw < 22.5F) return "S";
        if (yaw >= 22.5F && yaw < 67.5F) return "SW";
        if (yaw >= 67.5F && yaw < 112.5F) return "W";
        if (yaw >= 112.5F && yaw < 157.5F) return "NW";
        if (yaw >= 157.5F && yaw < 202.5F) return "N";
        if (yaw >= 202.5F && yaw < 247.5F) return "NE";
        if (yaw >= 247.5F && yaw < 292.5F) return "E";
        return "SE";
    }
}
