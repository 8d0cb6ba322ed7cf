// Stand-in for Minecraft's GuiGraphics: draws nothing; counts fills and items and records the text drawn, with a real PoseStack.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Vector3f;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Host: number of filled rectangles (fill, outline, gradient, sprite). */
    public int hostFills;
    /** Host: every string drawn, in order. */
    public final List<String> hostStrings = new ArrayList<>();
    /** Host: every item stack drawn, in order. */
    public final List<ItemStack> hostItems = new ArrayList<>();
    /** Host: every plain fill, as {x1, y1, x2, y2, color} where it lands on screen through the pose, in order. */
    public final List<int[]> hostFillRects = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        hostFills++;
        Vector3f from = pose.m_85850_().m_252922_().transformPosition(x1, y1, 0, new Vector3f());
        Vector3f to = pose.m_85850_().m_252922_().transformPosition(x2, y2, 0, new Vector3f());
        hostFillRects.add(new int[] {Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y), color});
    }
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { hostFills++; }
    public void m_280637_(int x, int y, int width, int height, int color) { hostFills++; }
    public void m_280565_(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite, float r, float g, float b, float a) { hostFills++; }

    public void m_280480_(ItemStack stack, int x, int y) { hostItems.add(stack); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        hostStrings.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { m_280137_(font, text.getString(), centerX, y, color); }
}
