/*
 * Shows a portal gun's recorded teleport locations as a scrollable list of four rows, with per-row
 * buttons that send a location to the server, either to set as the gun's coordinates or to save
 * it. The constructor reads the list once from NBT, after updating the tag from the gun stack
 * found in the given slot or in the player's hands. m_7856_ builds buttons for the rows starting
 * at scrollOffset, and m_88315_ draws the matching rows from that same offset. The arrow buttons
 * and the mouse wheel move scrollOffset by one and then call m_232761_. Row buttons and rows
 * appear only when the tag holds a true HasMemoryCard flag.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SSaveLocationPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;

public class HistoryScreen extends Screen {
    private final Screen parent;
    private final CompoundTag gunNbt;
    private final int slotIndex;
    /**
     * Index into historyList of the top visible row. The arrows and the wheel keep it between 0
     * and size minus ITEMS_PER_PAGE, and it stays 0 when the list fits on one page.
     */
    private int scrollOffset = 0;

    // Показываем 4 строки за раз
    private static final int ITEMS_PER_PAGE = 4;

    /**
     * Filled in reverse tag order, so the last tag in HistoryLocations ends up at position 0 and
     * is drawn first.
     */
    private final List<HistoryEntry> historyList = new ArrayList<>();

    /**
     * index is the entry's position in the stored tag list, not its position in historyList.
     */
    public record HistoryEntry(int index, String name, double x, double y, double z, String dimension) {}

    public HistoryScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Teleportation History"));
        this.parent = parent;
        // A null tag becomes an empty compound, so the key reads in loadHistoryFromNbt and the
        // HasMemoryCard checks always have a tag to work on.
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
        loadHistoryFromNbt();
    }

    private void loadHistoryFromNbt() {
        historyList.clear();

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            ItemStack stack = ItemStack.f_41583_;

            // An out-of-range slot leaves the empty stack in place, which then falls through to
            // the held-item search below.
            if (slotIndex >= 0 && slotIndex < player.m_150109_().m_6643_()) {
                stack = player.m_150109_().m_8020_(slotIndex);
            }

            // If the slot holds no gun, m_21205_ is tried first and m_21206_ second.
            if (stack.m_41619_() || (!(stack.m_41720_() instanceof PortalGunItem) &&
                    !(stack.m_41720_() instanceof DischargedPortalGunItem))) {
                if (player.m_21205_().m_41720_() instanceof PortalGunItem ||
                        player.m_21205_().m_41720_() instanceof DischargedPortalGunItem) {
                    stack = player.m_21205_();
                } else if (player.m_21206_().m_41720_() instanceof PortalGunItem ||
                        player.m_21206_().m_41720_() instanceof DischargedPortalGunItem) {
                    stack = player.m_21206_();
                }
            }

            // gunNbt is updated from the found stack's tag with m_128391_ before any history key
            // is read.
            if (!stack.m_41619_() && stack.m_41782_()) {
                gunNbt.m_128391_(stack.m_41783_());
            }
        }

        // 9 = list tag, 10 = compound tag
        if (gunNbt.m_128425_("HistoryLocations", 9)) {
            ListTag list = gunNbt.m_128437_("HistoryLocations", 10);

            // Walks from the last tag to the first. With three tags, historyList holds the entries
            // with indices 2, 1 and 0, in that order.
            for (int i = list.size() - 1; i >= 0; i--) {
                CompoundTag tag = list.m_128728_(i);
                String name = tag.m_128461_("Name");
                // A missing or empty name becomes a label built from the stored position. For
                // example, the tag at i = 2 shows as Log #3.
                if (name.isEmpty()) name = "Log #" + (i + 1);

                double x = tag.m_128459_("X");
                double y = tag.m_128459_("Y");
                double z = tag.m_128459_("Z");
                String dim = tag.m_128461_("Dimension");
                // An empty dimension falls back to the overworld id, which getDimColor and
                // formatDimensionBadge turn into the green [OVER] badge.
                if (dim.isEmpty()) dim = "minecraft:overworld";

                historyList.add(new HistoryEntry(i, name, x, y, z, dim));
            }
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // These panel sizes, listTop and rowHeight must match those in m_88315_, or the buttons
        // would not line up with the drawn rows.
        int panelWidth = 300;
        int panelHeight = 220;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Дисплей
        int listTop = top + 42;
        int rowHeight = 26;

        // Without the card flag, only the Back button is added.
        boolean hasCard = gunNbt.m_128471_("HasMemoryCard");
        if (hasCard) {
            // Example: 6 entries at scrollOffset 3 give count 3, so buttons are made for entries
            // 3, 4 and 5.
            int count = Math.min(ITEMS_PER_PAGE, historyList.size() - scrollOffset);
            for (int i = 0; i < count; i++) {
                int index = scrollOffset + i;
                if (index >= historyList.size()) break;

                HistoryEntry entry = historyList.get(index);
                int rowY = listTop + i * rowHeight;

                // Select button
                this.m_142416_(GadgetButton.gadget(Component.m_237113_("Select"), b -> {
                    playClickSound();
                    // entry is the record captured for this row, so each Select button sends its
                    // own coordinates and dimension id.
                    ModMessages.sendToServer(new C2SSetCoordinatesPacket(entry.x, entry.y, entry.z, entry.dimension));
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_DIAL.get(), 1.0F, 1.0F);
                    }
                }).bounds(left + panelWidth - 95, rowY + 2, 45, 18).style(GadgetButton.Style.PRIMARY).build());

                // Save button
                this.m_142416_(GadgetButton.gadget(Component.m_237113_("Save"), b -> {
                    playClickSound();
                    ModMessages.sendToServer(new C2SSaveLocationPacket(entry.name, entry.x, entry.y, entry.z, entry.dimension));
                    // Only this button's label changes; nothing on the client records that the
                    // save happened.
                    b.m_93666_(Component.m_237113_("Saved"));
                }).bounds(left + panelWidth - 48, rowY + 2, 38, 18).build());
            }

            // Scroll arrows
            if (scrollOffset > 0) {
                // The up arrow exists only when rows are hidden above, and Math.max keeps the
                // offset from going below 0.
                this.m_142416_(GadgetButton.gadget(Component.m_237113_("▲"), b -> {
                    scrollOffset = Math.max(0, scrollOffset - 1);
                    this.m_232761_();
                }).bounds(left + panelWidth - 16, top + 42, 14, 16).build());
            }

            // The down arrow exists only when entries remain below the page. Its y is listTop + 26
            // * 4 - 16 = listTop + 88, at the bottom of the fourth row.
            if (scrollOffset + ITEMS_PER_PAGE < historyList.size()) {
                this.m_142416_(GadgetButton.gadget(Component.m_237113_("▼"), b -> {
                    scrollOffset++;
                    this.m_232761_();
                }).bounds(left + panelWidth - 16, listTop + (rowHeight * ITEMS_PER_PAGE) - 16, 14, 16).build());
            }
        }

        // Back button
        this.m_142416_(GadgetButton.gadget(Component.m_237113_("Back"), b -> {
            playClickSound();
            // Returns to the screen that opened this one.
            Minecraft.m_91087_().m_91152_(parent);
        }).bounds(left + (panelWidth - 100) / 2, top + 185, 100, 20).build());
    }

    private void playClickSound() {
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0F, 1.0F);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive delta scrolls up and a negative one scrolls down, with the same limits as the
        // arrow buttons. true is returned only when the offset changed; otherwise the event goes
        // to the superclass.
        if (delta > 0 && scrollOffset > 0) {
            scrollOffset--;
            this.m_232761_();
            return true;
        } else if (delta < 0 && (scrollOffset + ITEMS_PER_PAGE) < historyList.size()) {
            scrollOffset++;
            this.m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int panelWidth = 300;
        int panelHeight = 220;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;

        // Корпус
        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);

        // Заголовок
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 24);
        guiGraphics.m_280056_(this.f_96547_, "TELEPORTATION HISTORY", left + 12, top + 8, GadgetGuiUtils.COLOR_TEXT_PHOSPHOR, false);

        // Общий счётчик логов
        String logsText = "Logs: " + historyList.size();
        // Right-aligns the count: its x is the panel's right edge minus the text width minus a
        // 12-pixel margin.
        int logsW = this.f_96547_.m_92895_(logsText);
        guiGraphics.m_280056_(this.f_96547_, logsText, left + panelWidth - logsW - 12, top + 8, GadgetGuiUtils.COLOR_TEXT_CYAN, false);

        // Экран истории
        int listTop = top + 42;
        // 106 pixels tall, enough for four 26-pixel rows.
        GadgetGuiUtils.renderTerminalScreen(guiGraphics, left + 10, listTop, panelWidth - 20, 106);

        boolean hasCard = gunNbt.m_128471_("HasMemoryCard");

        // Messages take priority in this order: no card, then an empty list, then the rows.
        if (!hasCard) {
            guiGraphics.m_280137_(this.f_96547_, "§c[!] NO MEMORY CARD DETECTED", left + panelWidth / 2, listTop + 25, 0xFFFF5555);
            guiGraphics.m_280137_(this.f_96547_, "Insert a Quantum Memory Card into the gun to track trips.", left + panelWidth / 2, listTop + 48, GadgetGuiUtils.COLOR_TEXT_MUTED);
        } else if (historyList.isEmpty()) {
            guiGraphics.m_280137_(this.f_96547_, "No teleportation history recorded.", left + panelWidth / 2, listTop + 40, GadgetGuiUtils.COLOR_TEXT_MUTED);
        } else {
            int rowHeight = 26;
            int count = Math.min(ITEMS_PER_PAGE, historyList.size() - scrollOffset);
            for (int i = 0; i < count; i++) {
                int index = scrollOffset + i;
                HistoryEntry entry = historyList.get(index);
                // The extra pixel keeps each row inside the terminal border drawn at listTop.
                int rowY = listTop + i * rowHeight + 1;

                // Фон строки
                guiGraphics.m_280509_(left + 12, rowY + 1, left + panelWidth - 12, rowY + 25, 0x180B2412);

                // Бейдж измерения
                guiGraphics.m_280509_(left + 12, rowY + 1, left + 14, rowY + 25, getDimColor(entry.dimension));

                String dimBadge = formatDimensionBadge(entry.dimension);
                guiGraphics.m_280056_(this.f_96547_, dimBadge, left + 18, rowY + 4, getDimColor(entry.dimension), false);

                // Название и координаты
                String name = entry.name.length() > 16 ? entry.name.substring(0, 15) + "…" : entry.name;
                guiGraphics.m_280056_(this.f_96547_, name, left + 65, rowY + 4, 0xFFFFFFFF, false);

                // The int casts truncate toward zero, so -3.7 shows as -3.
                String coords = "X:" + (int)entry.x + " Y:" + (int)entry.y + " Z:" + (int)entry.z;
                guiGraphics.m_280056_(this.f_96547_, coords, left + 18, rowY + 14, GadgetGuiUtils.COLOR_TEXT_MUTED, false);
            }
        }

        // The superclass call comes last, so the buttons are drawn over the panel.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Checks run in order, so any id containing nether is red even if it also contains another
     * keyword. The end matches only an exact id, so an id like mymod:end_city gets the cyan custom
     * colour.
     */
    private int getDimColor(String dim) {
        if (dim == null || dim.isEmpty()) return 0xFF00FF66;
        String lower = dim.toLowerCase();
        if (lower.contains("nether")) return 0xFFFF4444;
        if (lower.equals("minecraft:the_end") || lower.equals("the_end") || lower.equals("end")) return 0xFFFF55FF;
        if (lower.contains("overworld")) return 0xFF00FF66;
        if (lower.contains("blender")) return 0xFFFFB326;
        return 0xFF00E5FF; // Other custom
    }

    /**
     * Uses the same check order as getDimColor, so a badge and its colour agree. Every result is
     * six characters wide. Unknown ids use their path with underscores removed, upper-cased, then
     * cut or space-padded to four letters. For example, mymod:deep_space gives DEEPSPACE and then
     * [DEEP], and mymod:sky gives [SKY ].
     */
    private String formatDimensionBadge(String dim) {
        if (dim == null || dim.isEmpty()) return "[OVER]";
        String lower = dim.toLowerCase();
        if (lower.contains("nether")) return "[NETH]";
        if (lower.equals("minecraft:the_end") || lower.equals("the_end") || lower.equals("end")) return "[ END]";
        if (lower.contains("overworld")) return "[OVER]";
        if (lower.contains("blender")) return "[BLND]";

        // Custom dimensions
        String path = lower.contains(":") ? lower.substring(lower.indexOf(":") + 1) : lower;
        String badge = path.replace("_", "").toUpperCase();
        if (badge.length() > 4) badge = badge.substring(0, 4);
        return "[" + String.format("%-4s", badge) + "]";
    }

    @Override
    public boolean m_7043_() { return false; }
}
