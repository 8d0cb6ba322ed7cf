// Stand-in for Minecraft's Style: a text colour plus formatting flags, immutable.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.EnumSet;
import java.util.Set;

public class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final TextColor color;
    private final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }

    public Style m_131148_(TextColor c) { return new Style(c, formats); }

    Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.m_126665_() != null) return new Style(TextColor.m_131266_(f.m_126665_()), formats);
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(formats);
        s.add(f);
        return new Style(color, s);
    }

    /**
     * Flags are unioned, so a child can't clear a parent's flag, unlike Minecraft's Style, where
     * an explicit false overrides the parent.
     */
    Style applyTo(Style parent) {
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(parent.formats);
        s.addAll(formats);
        return new Style(color != null ? color : parent.color, s);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.formats.equals(formats);
    }

    @Override public int hashCode() { return java.util.Objects.hash(color, formats); }
}
