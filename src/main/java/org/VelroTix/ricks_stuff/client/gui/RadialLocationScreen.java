/*
 * Shows a gun's saved locations as a ring of equal sectors and sends the chosen index to the
 * server. The constructor copies the names out of the SavedLocations list. Each frame recomputes
 * the hovered sector and draws a background ring, the labelled sectors, an outline and a centre
 * caption through RadialRenderUtils. A left click picks the sector under the pointer, while the
 * trigger key picks the last hovered one. select sends C2SSelectSavedLocationPacket only for an
 * index of 0 or more, then runs m_7379_.
 */
package org.VelroTix.ricks_stuff.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectSavedLocationPacket;

/**
 * Wheel of the gun's saved locations, opened with the radial menu key.
 * Choosing a sector (click, or releasing the key that opened it) makes it the gun's target.
 */
public class RadialLocationScreen extends Screen {
    /**
     * Radii are in GUI pixels; the band between them is the wheel, and labels sit on its middle
     * circle at 60.
     */
    private static final float INNER_RADIUS = 30;
    private static final float OUTER_RADIUS = 90;

    /**
     * Never null, because a null argument is replaced with an empty tag, which yields no names.
     */
    private final CompoundTag gunNbt;
    /**
     * A value of -1 turns off key selection, leaving only the mouse.
     */
    private final int triggerKey;
    private final List<String> names = new ArrayList<>();
    /**
     * Written on every frame by the render method and read when the trigger key is pressed.
     */
    private int hovered = -1;

    // slotIndex: where the gun was found; the server reads the gun from the player's hands
    public RadialLocationScreen(CompoundTag gunNbt, int slotIndex, int triggerKey) {
        super(Component.m_237113_("Saved Locations"));
        this.gunNbt = gunNbt != null ? gunNbt : new CompoundTag();
        this.triggerKey = triggerKey;

        // Names are copied once here, so the list does not follow later changes to the tag.
        if (this.gunNbt.m_128425_("SavedLocations", 9)) { // 9 is Tag.TAG_LIST
            ListTag list = this.gunNbt.m_128437_("SavedLocations", 10); // 10 is Tag.TAG_COMPOUND
            for (int i = 0; i < list.size(); i++) {
                names.add(list.m_128728_(i).m_128461_("Name"));
            }
        }
    }

    // Index of the sector under the mouse, or -1 (centre, outside the wheel, or no locations)
    private int sectorAt(double mouseX, double mouseY) {
        // Offsets are taken from the screen centre. Because y grows downward, angles run clockwise
        // on screen, with sector 0 starting to the right of centre.
        double dx = mouseX - this.f_96543_ / 2.0;
        double dy = mouseY - this.f_96544_ / 2.0;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // The emptiness check also keeps the division below from using zero sectors.
        if (names.isEmpty() || dist < INNER_RADIUS || dist > OUTER_RADIUS) return -1;
        double angle = Math.atan2(dy, dx);
        if (angle < 0) angle += Math.PI * 2;
        // Example: with 4 names and the mouse 60 pixels straight below centre, dist is 60, the
        // angle is pi/2 and the sector width is pi/2, giving index 1. Math.min keeps an angle just
        // under 2 pi inside the last sector.
        return Math.min(names.size() - 1, (int) (angle / (Math.PI * 2 / names.size())));
    }

    private void select(int index) {
        // A negative index (centre, outside the wheel, or no names) sends nothing, but m_7379_
        // still runs.
        if (index >= 0) {
            ModMessages.sendToServer(new C2SSelectSavedLocationPacket(index));
        }
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Matrix4f matrix = guiGraphics.m_280168_().m_85850_().m_252922_();
        float cx = this.f_96543_ / 2f;
        float cy = this.f_96544_ / 2f;
        hovered = sectorAt(mouseX, mouseY);
        // -1 when the tag has no CustomLocationIndex, so no sector gets the current colour.
        int current = gunNbt.m_128441_("CustomLocationIndex") ? gunNbt.m_128451_("CustomLocationIndex") : -1;

        RadialRenderUtils.drawRing(matrix, cx, cy, INNER_RADIUS, OUTER_RADIUS, 0x80101820, 64);
        float step = names.isEmpty() ? 0 : (float) (Math.PI * 2 / names.size());
        for (int i = 0; i < names.size(); i++) {
            // The hover colour wins over the current-location colour when both apply.
            int color = i == hovered ? 0xC000E5FF : i == current ? 0xA000AA55 : 0x80304050;
            RadialRenderUtils.drawSector(matrix, cx, cy, INNER_RADIUS, OUTER_RADIUS, i * step, (i + 1) * step, color, 16);
            float mid = (i + 0.5f) * step;
            float r = (INNER_RADIUS + OUTER_RADIUS) / 2f;
            // Each label sits at its sector's middle angle on the ring's middle radius; the
            // 4-pixel lift roughly centres the text there.
            guiGraphics.m_280137_(this.f_96547_, names.get(i), (int) (cx + Math.cos(mid) * r), (int) (cy + Math.sin(mid) * r) - 4, 0xFFFFFF);
        }
        RadialRenderUtils.drawRingOutline(matrix, cx, cy, INNER_RADIUS, OUTER_RADIUS, 0xFF00E5FF, 1.0f, 64);

        String centre = names.isEmpty() ? "No saved locations" : hovered >= 0 ? names.get(hovered) : "Select location";
        guiGraphics.m_280137_(this.f_96547_, centre, (int) cx, (int) cy - 4, 0xA0B0C0);
        // Called last, so anything the parent draws lands on top of the wheel.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            select(sectorAt(mouseX, mouseY));
            // Left clicks are always consumed, even off the wheel, where they send nothing.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        // Only the stored key makes the choice; every other key goes to the parent.
        if (triggerKey != -1 && keyCode == triggerKey) {
            // The sector under the mouse at the last frame
            select(hovered);
            return true;
        }
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
