// Stand-in for Minecraft's EditBox: a one-line text field with a value, cursor, max length, filter, hint and a responder fired on every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Handles only six keys by code, with no selection: Backspace, Delete, Left, Right, Home and End.
 * Minecraft's EditBox also takes Ctrl shortcuts such as select-all, copy, paste and cut, and Shift
 * selection.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_257771_(Component hint) { this.hint = hint; }
    public void m_94194_(boolean visible) { this.f_93624_ = visible; }
    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_94202_(int color) { this.textColor = color; }

    /** Puts the text at the cursor, dropping characters a player cannot type and whatever passes the max length. */
    public void m_94164_(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        String add = clean.toString();
        add = add.substring(0, Math.max(0, Math.min(add.length(), maxLength - value.length())));
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (!filter.test(next)) return;
        value = next;
        cursor += add.length();
        changed();
    }

    private void deleteAt(int from, int to) {
        if (from < 0 || to > value.length() || from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        changed();
    }

    private void changed() { if (responder != null) responder.accept(value); }

    private static boolean allowed(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    private boolean takesInput() { return f_93624_ && m_93696_() && editable; }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!takesInput() || !allowed(c)) return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!takesInput()) return false;
        // Modifiers are ignored here, so Ctrl never deletes or jumps a whole word and Shift never
        // extends a selection, unlike Minecraft.
        switch (keyCode) {
            case 259 -> deleteAt(cursor - 1, cursor);
            case 261 -> deleteAt(cursor, cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // The cursor is found from the start of the value at a fixed 4 px inset, without the
        // horizontal scroll offset that Minecraft's EditBox applies to long text.
        cursor = font.m_92834_(value, (int) mouseX - m_252754_() - 4).length();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        // Draws one black fill and the text only, unlike Minecraft, which also draws a border, the
        // blinking cursor and any selection highlight.
        graphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFF000000);
        if (value.isEmpty() && hint != null && !m_93696_()) graphics.m_280614_(font, hint, x + 4, y + (m_93694_() - 8) / 2, 0x808080, true);
        else graphics.m_280056_(font, value, x + 4, y + (m_93694_() - 8) / 2, editable ? textColor : 0x707070, true);
    }
}
