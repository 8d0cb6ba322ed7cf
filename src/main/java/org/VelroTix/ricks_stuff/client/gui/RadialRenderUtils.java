/*
 * Draws flat ring sectors, full rings, filled discs and their outlines around a centre (cx, cy) by
 * computing points on circles and passing each one through the given matrix into the shared
 * tesselator buffer. Each method unpacks a packed ARGB int into four 0..1 floats, enables
 * blending, sets the shader, then builds one or more triangle strips or a fan and flushes them
 * with tess.m_85914_() before disabling blending. drawRing reuses drawSector, and drawRingOutline
 * reuses drawCircleOutline. When a method draws, it disables blending on return, so a caller that
 * needs blending afterwards must enable it again.
 */
package org.VelroTix.ricks_stuff.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * Утилиты для отрисовки сегментов колёс.
 * Используем POSITION_COLOR формат (x, y, z + rgba).
 */
public class RadialRenderUtils {

    /**
     * Нарисовать заполненный сектор (кольцо) от startAngle до endAngle.
     * Углы в радианах (0..2PI). Радиусы: внутренний и внешний.
     */
    public static void drawSector(Matrix4f matrix, float cx, float cy,
                                  float innerR, float outerR,
                                  float startAngle, float endAngle,
                                  int argb, int segments) {
        // Each channel is shifted down and masked to one byte, then scaled to 0..1. The mask keeps
        // the result in 0..255 even when the sign bit is set. For example, 0x80FF0000 gives a =
        // 128/255 ≈ 0.502, r = 1 and g = b = 0.
        float a = ((argb >> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;

        // A zero alpha byte skips all state changes and drawing. A colour given as plain RGB, such
        // as 0xFFFFFF, therefore draws nothing.
        if (a <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // The vertices alternate outer, inner, outer, inner, so each new pair closes a quad, made
        // of two triangles, with the previous pair.
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        // At least 4 subdivisions are used. The loop runs segs + 1 times so that both startAngle
        // and endAngle get vertices. For example, segments = 2 becomes segs = 4, which gives 5
        // angles, 10 vertices and 8 triangles. The angle is interpolated linearly, so if endAngle
        // is less than startAngle the sweep simply runs backwards.
        int segs = Math.max(4, segments);
        for (int i = 0; i <= segs; i++) {
            float t = i / (float) segs;
            float ang = startAngle + t * (endAngle - startAngle);
            float cosA = (float) Math.cos(ang);
            float sinA = (float) Math.sin(ang);

            // The outer and inner points share one angle, so every strip rung lies along a radius.
            float x1 = cx + outerR * cosA;
            float y1 = cy + outerR * sinA;
            float x0 = cx + innerR * cosA;
            float y0 = cy + innerR * sinA;

            // Outer vertex
            buf.m_252986_(matrix, x1, y1, 0).m_85950_(r, g, b, a).m_5752_();
            // Inner vertex
            buf.m_252986_(matrix, x0, y0, 0).m_85950_(r, g, b, a).m_5752_();
        }

        // The flush issues the draw while blending is still on. Disabling blending before this
        // call would draw the vertices unblended.
        tess.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Рисует полное кольцо между innerR и outerR.
     */
    public static void drawRing(Matrix4f matrix, float cx, float cy, float innerR, float outerR,
                                int argb, int segments) {
        // The sweep covers 0..2π, so the last vertex pair lands on the first and closes the ring.
        // With innerR = 0 the strip fills a whole disc.
        drawSector(matrix, cx, cy, innerR, outerR, 0f, (float) (Math.PI * 2), argb, segments);
    }

    /**
     * Рисует контур кольца: внешнюю и внутреннюю окружности.
     */
    public static void drawRingOutline(Matrix4f matrix, float cx, float cy, float innerR, float outerR, int argb, float thickness, int segments) {
        // Two separate circle strokes with separate flushes and no radial lines. Each stroke is
        // centred on its radius, so half the thickness extends beyond outerR and half falls inside
        // innerR.
        drawCircleOutline(matrix, cx, cy, outerR, argb, thickness, segments);
        drawCircleOutline(matrix, cx, cy, innerR, argb, thickness, segments);
    }

    /**
     * Рисует сектор с радиальным градиентом (center->edge).
     */
    public static void drawSectorGradient(Matrix4f matrix, float cx, float cy,
                                          float innerR, float outerR,
                                          float startAngle, float endAngle,
                                          int innerArgb, int outerArgb,
                                          int segments) {
        // Both colours are unpacked. Unlike drawSector, there is no zero-alpha early return here,
        // so blending state is still toggled when both alphas are zero.
        float ai = ((innerArgb >> 24) & 0xFF) / 255f;
        float ri = ((innerArgb >> 16) & 0xFF) / 255f;
        float gi = ((innerArgb >> 8) & 0xFF) / 255f;
        float bi = (innerArgb & 0xFF) / 255f;
        float ao = ((outerArgb >> 24) & 0xFF) / 255f;
        float ro = ((outerArgb >> 16) & 0xFF) / 255f;
        float go = ((outerArgb >> 8) & 0xFF) / 255f;
        float bo = (outerArgb & 0xFF) / 255f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        int segs = Math.max(4, segments);
        for (int i = 0; i <= segs; i++) {
            float t = i / (float) segs;
            float ang = startAngle + t * (endAngle - startAngle);
            float cosA = (float) Math.cos(ang);
            float sinA = (float) Math.sin(ang);

            float x1 = cx + outerR * cosA;
            float y1 = cy + outerR * sinA;
            float x0 = cx + innerR * cosA;
            float y0 = cy + innerR * sinA;

            // The outer vertex takes the outer colour and the inner vertex takes the inner colour.
            // Colour is therefore interpolated across the band: with innerR 20 and outerR 40, a
            // point at radius 30 gets roughly the average of the two colours.
            buf.m_252986_(matrix, x1, y1, 0).m_85950_(ro, go, bo, ao).m_5752_();
            buf.m_252986_(matrix, x0, y0, 0).m_85950_(ri, gi, bi, ai).m_5752_();
        }

        tess.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Рисует контур (border) сектора — полностью, включая радиальные линии.
     */
    public static void drawSectorOutline(Matrix4f matrix, float cx, float cy,
                                         float innerR, float outerR,
                                         float startAngle, float endAngle,
                                         int argb, float thickness, int segments) {
        float a = ((argb >> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        // Nothing is drawn, and no state is touched, when alpha is zero or thickness is not
        // positive.
        if (a <= 0 || thickness <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();

        // Each arc band straddles its radius by half the thickness. For example, thickness 2 on
        // outerR 40 covers radii 39 to 41.
        int segs = Math.max(4, segments);
        float half = thickness / 2f;

        // 1. Outer arc (по outerR)
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= segs; i++) {
            float t = i / (float) segs;
            float ang = startAngle + t * (endAngle - startAngle);
            float cosA = (float) Math.cos(ang);
            float sinA = (float) Math.sin(ang);
            float xo = cx + (outerR + half) * cosA;
            float yo = cy + (outerR + half) * sinA;
            float xi = cx + (outerR - half) * cosA;
            float yi = cy + (outerR - half) * sinA;
            buf.m_252986_(matrix, xo, yo, 0).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(matrix, xi, yi, 0).m_85950_(r, g, b, a).m_5752_();
        }
        tess.m_85914_();

        // 2. Inner arc (по innerR)
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // This is the same band construction as the outer arc, centred on innerR.
        for (int i = 0; i <= segs; i++) {
            float t = i / (float) segs;
            float ang = startAngle + t * (endAngle - startAngle);
            float cosA = (float) Math.cos(ang);
            float sinA = (float) Math.sin(ang);
            float xo = cx + (innerR + half) * cosA;
            float yo = cy + (innerR + half) * sinA;
            float xi = cx + (innerR - half) * cosA;
            float yi = cy + (innerR - half) * sinA;
            buf.m_252986_(matrix, xo, yo, 0).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(matrix, xi, yi, 0).m_85950_(r, g, b, a).m_5752_();
        }
        tess.m_85914_();

        // 3. Start radial line (по startAngle)
        float cosS = (float) Math.cos(startAngle);
        float sinS = (float) Math.sin(startAngle);
        // ortho vector
        float ox = -sinS * half;
        float oy = cosS * half;
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // outer point
        buf.m_252986_(matrix, cx + outerR * cosS + ox, cy + outerR * sinS + oy, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, cx + outerR * cosS - ox, cy + outerR * sinS - oy, 0).m_85950_(r, g, b, a).m_5752_();
        // inner point
        buf.m_252986_(matrix, cx + innerR * cosS + ox, cy + innerR * sinS + oy, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, cx + innerR * cosS - ox, cy + innerR * sinS - oy, 0).m_85950_(r, g, b, a).m_5752_();
        tess.m_85914_();

        // 4. End radial line (по endAngle)
        float cosE = (float) Math.cos(endAngle);
        float sinE = (float) Math.sin(endAngle);
        float ox2 = -sinE * half;
        float oy2 = cosE * half;
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        buf.m_252986_(matrix, cx + outerR * cosE + ox2, cy + outerR * sinE + oy2, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, cx + outerR * cosE - ox2, cy + outerR * sinE - oy2, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, cx + innerR * cosE + ox2, cy + innerR * sinE + oy2, 0).m_85950_(r, g, b, a).m_5752_();
        buf.m_252986_(matrix, cx + innerR * cosE - ox2, cy + innerR * sinE - oy2, 0).m_85950_(r, g, b, a).m_5752_();
        tess.m_85914_();

        // Blending is disabled only after all four flushes.
        RenderSystem.disableBlend();
    }

    /**
     * Рисует заполненный круг (в нужной плоскости через Matrix4f).
     * Использует TRIANGLE_FAN, так что центр рисуется вместе с кольцом.
     */
    public static void drawCircle(Matrix4f matrix, float cx, float cy, float radius, int argb, int segments) {
        float a = ((argb >> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        // A zero alpha returns before any state change.
        if (a <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // In a fan, every triangle shares the first vertex, so the centre must be emitted before
        // any rim point.
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);

        // центральная вершина веера
        buf.m_252986_(matrix, cx, cy, 0).m_85950_(r, g, b, a).m_5752_();

        // At least 8 rim steps are used. The angle always runs over the full circle from 0, and i
        // = segs repeats angle 0 at 2π to close the disc. For example, segs = 8 gives 1 centre
        // plus 9 rim vertices, which is 8 triangles.
        int segs = Math.max(8, segments);
        for (int i = 0; i <= segs; i++) {
            float angle = (float) (i * 2.0 * Math.PI / segs);
            float x = cx + radius * (float) Math.cos(angle);
            float y = cy + radius * (float) Math.sin(angle);
            buf.m_252986_(matrix, x, y, 0).m_85950_(r, g, b, a).m_5752_();
        }

        tess.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Рисует НЕ заполненную окружность (контур) с заданным радиусом.
     * Реализовано через набор сегментов между внутренним и внешним радиусом (strip).
     */
    public static void drawCircleOutline(Matrix4f matrix, float cx, float cy, float radius, int argb, float thickness, int segments) {
        float a = ((argb >> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        // The same early return as in drawSectorOutline: zero alpha or non-positive thickness
        // draws nothing.
        if (a <= 0 || thickness <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        // The minimum here is 8 subdivisions, while the sector methods allow 4.
        int segs = Math.max(8, segments);
        float half = thickness / 2f;

        for (int i = 0; i <= segs; i++) {
            float angle = (float) (i * 2.0 * Math.PI / segs);
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);

            // The band runs from radius − half to radius + half, and the last step repeats angle 0
            // to close the loop. For example, radius 10 and thickness 4 covers radii 8 to 12.
            float xOuter = cx + (radius + half) * cosA;
            float yOuter = cy + (radius + half) * sinA;
            float xInner = cx + (radius - half) * cosA;
            float yInner = cy + (radius - half) * sinA;

            buf.m_252986_(matrix, xOuter, yOuter, 0).m_85950_(r, g, b, a).m_5752_();
            buf.m_252986_(matrix, xInner, yInner, 0).m_85950_(r, g, b, a).m_5752_();
        }

        tess.m_85914_();
        RenderSystem.disableBlend();
    }
}
