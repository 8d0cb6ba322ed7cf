/*
 * Draws a timed full-screen resurrection effect over the HUD. trigger stores a start time, a
 * duration, a catalyst code and a corrupted flag in static fields that OVERLAY reads on every
 * frame. OVERLAY does nothing until trigger has run, and it resets startTime to -1 once the
 * duration has passed. Within that window it layers three effects: a fading flash in the first 400
 * ms, an edge vignette that peaks at a quarter of the duration, and ten falling drops between 200
 * and 2000 ms. All three are tinted by catalyst 1, then catalyst 2 or 3, then corrupted, and
 * otherwise use the default green.
 */
package org.VelroTix.ricks_stuff.client.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class PhoenixResurrectionOverlay {

    /**
     * -1 means idle; any other value is the wall-clock millisecond at which the effect began.
     */
    private static long startTime    = -1;
    private static long durationMs   = 2400L;
    private static int  activeCatalyst = 0;
    private static boolean corrupted = false;

    public static void trigger(long duration, int catalyst, boolean isCorrupted) {
        startTime      = System.currentTimeMillis();
        // A non-positive duration falls back to 2400 ms, which also keeps the division by
        // durationMs in OVERLAY away from zero.
        durationMs     = duration > 0 ? duration : 2400L;
        activeCatalyst = catalyst;
        corrupted      = isCorrupted;
    }

    public static final IGuiOverlay OVERLAY = (gui, guiGraphics, partialTick, width, height) -> {
        if (startTime < 0) return;

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= durationMs) {
            // Clearing startTime ends the effect until the next trigger, so every later frame
            // returns at the first check.
            startTime = -1;
            return;
        }

        float progress = (float) elapsed / durationMs;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // ── Flash immédiat (0–400ms) : éclat doré/vert intense ────────────
        if (elapsed < 400) {
            // Linear fade over 400 ms: at 200 ms the alpha is 0.5, and after the 0.85 factor the
            // byte is 108.
            float flashAlpha = 1f - (elapsed / 400f);
            int r = 180, g = 255, b = 200;
            // The catalyst takes precedence over corrupted; the corrupted tint applies only when
            // the catalyst is not 1, 2 or 3.
            if (activeCatalyst == 1) { r = 120; g = 240; b = 255; }
            else if (activeCatalyst == 2 || activeCatalyst == 3) { r = 255; g = 230; b = 100; }
            else if (corrupted) { r = 140; g = 160; b = 60; }
            int alphaInt = (int)(flashAlpha * 0.85f * 255f);
            guiGraphics.m_280509_(0, 0, width, height, (alphaInt << 24) | (r << 16) | (g << 8) | b);
        }

        // ── Vignette : monte jusqu'à 25 % puis s'estompe ──────────────────
        float vigAlpha = progress < 0.25f ? progress / 0.25f : 1f - ((progress - 0.25f) / 0.75f);
        int vigR = 15, vigG = 120, vigB = 40;
        if (activeCatalyst == 1) { vigR = 10; vigG = 100; vigB = 140; }
        else if (activeCatalyst == 2 || activeCatalyst == 3) { vigR = 140; vigG = 100; vigB = 10; }
        else if (corrupted) { vigR = 80; vigG = 80; vigB = 20; }

        // vigAlpha rises from 0 to 1 by progress 0.25, then falls back to 0 at the end; at the
        // peak the byte is 140 (0.55 × 255).
        int vigAlphaInt = (int)(vigAlpha * 0.55f * 255f);
        if (vigAlphaInt > 0) {
            int vigBorder = Math.min(width, height) / 4;
            int vigColor  = (vigAlphaInt << 24) | (vigR << 16) | (vigG << 8) | vigB;
            int vigFade   = 0;
            // Bords haut/bas/gauche/droit en dégradé vers le transparent
            guiGraphics.m_280024_(0, 0, width, vigBorder, vigColor, vigFade);
            guiGraphics.m_280024_(0, height - vigBorder, width, height, vigFade, vigColor);
            // The gradient fill is vertical only: the side strips fade from the edge inward column by column
            for (int i = 0; i < vigBorder; i++) {
                // Alpha shrinks linearly with distance from the edge: with vigBorder 60 and
                // vigAlphaInt 140, column 30 gets 70. The loop only runs when vigBorder is at
                // least 1, so the division never sees zero.
                int sideColor = ((vigAlphaInt * (vigBorder - i) / vigBorder) << 24) | (vigR << 16) | (vigG << 8) | vigB;
                guiGraphics.m_280509_(i, 0, i + 1, height, sideColor);
                guiGraphics.m_280509_(width - i - 1, 0, width - i, height, sideColor);
            }
        }

        // ── Gouttes qui coulent vers le bas (200ms → 2000ms) ─────────────
        if (elapsed > 200 && elapsed < 2000) {
            // Maps 200–2000 ms onto 0–1. Drops stay at full strength until 0.6 (1280 ms), then
            // fade linearly to 0.
            float dripTime = (elapsed - 200f) / 1800f;
            float dropFade = dripTime < 0.6f ? 1f : 1f - ((dripTime - 0.6f) / 0.4f);
            int dropAlpha = (int)(dropFade * 0.75f * 255f);
            if (dropAlpha > 0) {
                int dropCount = 10;
                for (int i = 0; i < dropCount; i++) {
                    // Position X déterministe par index (pas de Random = stable)
                    int seed = i * 37 + 13;
                    // For i = 0, seed 13 gives an x at 49 % of the width, speed 0.58, length 21
                    // and width 3. These values are the same on every frame.
                    float startX = (float)(seed * 73 % 100) / 100f * width;
                    float speed  = 0.4f + (float)(seed % 10) / 10f * 0.6f;
                    float dropY  = (dripTime * speed) * height * 0.85f;
                    int dropLen  = 8 + (seed % 14);
                    int dropW    = 2 + (seed % 3);
                    int dropCol  = (dropAlpha << 24) | (vigR << 16) | (vigG << 8) | vigB;
                    int trailCol = ((dropAlpha / 3) << 24) | (vigR << 16) | (vigG << 8) | vigB;
                    // Traînée de la goutte
                    guiGraphics.m_280509_((int)startX, (int)(dropY - dropLen),
                                     (int)startX + dropW, (int)dropY, trailCol);
                    // Corps brillant de la goutte
                    guiGraphics.m_280509_((int)startX - 1, (int)dropY,
                                     (int)startX + dropW + 1, (int)dropY + 3, dropCol);
                }
            }
        }

        // Turns off the blending that was switched on before the flash.
        RenderSystem.disableBlend();
    };
}
