// Stand-in for Minecraft's GuiGraphics: draws nothing; counts fills and records the text drawn, with a real PoseStack.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Host: number of filled rectangles (fill, outline, gradient). */
    public int hostFills;
    /** Host: every string drawn, in order. */
    public final List<String> hostStrings = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { hostFills++; }
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { hostFills++; }
    public void m_280637_(int x, int y, int width, int height, int color) { hostFills++; }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        hostStrings.add(text);
        return x + font.m_92895_(text);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { hostStrings.add(text.getString()); }
}
