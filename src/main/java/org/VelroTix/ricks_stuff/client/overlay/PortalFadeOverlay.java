/*
 * Draws a short full-screen color fade. trigger records a start time, a color code and a duration
 * in static fields. On each frame OVERLAY picks an alpha curve and a tint from the code and draws
 * one uniform layer. Once the duration runs out, it resets startTime to -1 and stays idle. The
 * one-argument trigger uses 600 ms.
 */
package org.VelroTix.ricks_stuff.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class PortalFadeOverlay {

    private static long startTime = -1;
    private static int currentColor = 0;
    private static long durationMs = 600;

    // Code couleur du flash blanc
    public static final int COLOR_WHITE_FLASH = 99;

    public static void trigger(int color) {
        trigger(color, 600L);
    }

    public static void trigger(int color, long duration) {
        startTime = System.currentTimeMillis();
        currentColor = color;
        // A non-positive duration falls back to 600 ms, which keeps the progress division
        // non-zero.
        durationMs = duration > 0 ? duration : 600;
    }

    public static final IGuiOverlay OVERLAY = (gui, guiGraphics, partialTick, width, height) -> {
        if (startTime < 0) return;

        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - startTime;

        if (elapsed >= durationMs) {
            startTime = -1;
            return;
        }

        float progress = (float) elapsed / (float) durationMs;
        float alpha;

        // --- COURBES D'ALPHA ---
        if (currentColor == COLOR_WHITE_FLASH) {
            // Flash blanc : plein jusqu'à 65 %, puis descend
            if (progress < 0.65f) {
                alpha = 1.0f;
            } else {
                // Full white holds until 65 % of the duration, then drops linearly to 0 at the
                // end.
                alpha = 1.0f - ((progress - 0.65f) / 0.35f);
            }
        } else {
            // Teintes standards : montée puis descente, max alpha à 75%
            if (progress < 0.45f) {
                // Peaks at 0.75 at 45 % of the duration; with 600 ms that is at 270 ms, giving a
                // byte of 191.
                alpha = (progress / 0.45f) * 0.75f;
            } else {
                alpha = (1.0f - ((progress - 0.45f) / 0.55f)) * 0.75f;
            }
        }

        alpha = Math.max(0.0f, Math.min(1.0f, alpha));
        int alphaInt = (int) (alpha * 255);
        // Skips the draw when the curve rounds to zero, for example on the first frame of a tinted
        // fade, where elapsed is 0.
        if (alphaInt <= 0) return;

        // --- SÉLECTION DES COULEURS ---
        int r, g, b;
        switch (currentColor) {
            case 1:  r = 20;  g = 130; b = 255; break; // Bleu lagon
            case 2:  r = 255; g = 225; b = 30;  break; // Jaune ambre
            case COLOR_WHITE_FLASH:
                     r = 250; g = 255; b = 250; break; // Blanc éclatant
            // Any code other than 1, 2 or 99, including 0, gets green.
            default: r = 40;  g = 240; b = 70;  break; // Vert radioactif
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Remplissage uniforme plein écran
        int argb = (alphaInt << 24) | (r << 16) | (g << 8) | b;
        guiGraphics.m_280509_(0, 0, width, height, argb);

        RenderSystem.disableBlend();
    };
}
