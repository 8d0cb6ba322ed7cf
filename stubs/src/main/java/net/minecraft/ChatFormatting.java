// Stand-in for Minecraft's ChatFormatting: the formatting codes the mod uses; toString gives the section-sign code.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8', 0x555555), GRAY('7', 0xAAAAAA), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF), RED('c', 0xFF5555),
    GOLD('6', 0xFFAA00), YELLOW('e', 0xFFFF55), ITALIC('o', null), RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) { this.code = code; this.color = color; }

    public Integer m_126665_() { return color; }

    @Override public String toString() { return "\u00a7" + code; }
}
