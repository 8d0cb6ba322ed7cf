/*
 * Client screen for the phoenix capsule menu: it paints a custom panel, shows a status view chosen
 * from the menu's isBroken, isPrinting and isReady flags, and offers a print action and a repair
 * action. Both buttons are stacked on the same bounds, and updateButtonStates switches them from
 * those flags and from the contents of slots 0 to 2. It runs once in m_7856_ and again on every
 * m_181908_ call. A click only plays a sound and sends a packet carrying the menu's block
 * position, so any change to the capsule comes from the server. m_88315_ fixes the draw order:
 * m_280273_, then super, then m_280072_.
 */
package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SRepairCapsulePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SStartClonePrintPacket;

public class PhoenixCapsuleScreen extends AbstractContainerScreen<PhoenixCapsuleMenu> {
    private static final ResourceLocation VANILLA_CONTAINER_BG =
            new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");
    private Button printButton;
    private Button repairButton;

    public PhoenixCapsuleScreen(PhoenixCapsuleMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // f_97726_ and f_97727_ later size the background fill in m_7286_ (196 by 220), and
        // f_97730_ and f_97731_ place the f_169604_ label in m_280003_.
        this.f_97726_ = 196;
        this.f_97727_ = 220;
        this.f_97730_ = 18;
        this.f_97731_ = 126;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button bounds are absolute, built from these offsets, so they are only correct for
        // the layout in effect when m_7856_ runs.
        int left = this.f_97735_;
        int top = this.f_97736_;

        // Print and repair buttons share the same spot; only one of them is visible at a time.
        printButton = GadgetButton.gadget(
                Component.m_237115_("gui.ricks_stuff.phoenix_capsule.print_clone"),
                        b -> {
                            // The sound needs both the client and its player, so it is skipped
                            // when either is null, while the packet is still sent.
                            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                                this.f_96541_.f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
                            }
                            // Without a block position no packet is built, so the click has no
                            // effect beyond the sound.
                            if (this.f_97732_.getBlockPos() != null) {
                                ModMessages.sendToServer(
                                        new C2SStartClonePrintPacket(this.f_97732_.getBlockPos())
                                );
                            }
                        })
                .bounds(left + 72, top + 101, 114, 18)
                .style(GadgetButton.Style.PRIMARY)
                .build();
        // Starts with f_93624_ false; updateButtonStates, called at the end of m_7856_, sets the
        // real value before the first frame.
        printButton.f_93624_ = false;
        this.m_142416_(printButton);

        // Uses the same bounds as printButton; the two never show together because
        // updateButtonStates gives printButton f_93624_ only when not broken and gives
        // repairButton f_93624_ only when broken.
        repairButton = GadgetButton.gadget(
                Component.m_237115_("gui.ricks_stuff.phoenix_capsule.repair_tank"),
                        b -> {
                            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                                this.f_96541_.f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
                            }
                            if (this.f_97732_.getBlockPos() != null) {
                                ModMessages.sendToServer(
                                        new C2SRepairCapsulePacket(this.f_97732_.getBlockPos())
                                );
                            }
                        })
                .bounds(left + 72, top + 101, 114, 18)
                .style(GadgetButton.Style.DANGER)
                .build();
        repairButton.f_93624_ = false;
        this.m_142416_(repairButton);

        updateButtonStates();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        updateButtonStates();
    }

    /**
     * f_93624_ follows the capsule state, while f_93623_ follows whether the slots hold enough
     * material, so a button can be shown but not clickable. For example, an idle capsule with too
     * little meat shows the print button with f_93623_ false.
     */
    private void updateButtonStates() {
        boolean isBroken = this.f_97732_.isBroken();
        boolean isPrinting = this.f_97732_.isPrinting();
        boolean isReady = this.f_97732_.isReady();

        boolean hasEnoughMeat = false;
        boolean hasRepairMaterials = false;

        // The size check guards the reads of slots 0, 1 and 2, so with fewer slots both material
        // flags stay false.
        if (this.f_97732_.f_38839_.size() >= 3) {
            ItemStack meatStack = this.f_97732_.m_38853_(0).m_7993_();
            hasEnoughMeat = PhoenixCapsuleBlockEntity.isRawMeat(meatStack) && meatStack.m_41613_() >= PhoenixCapsuleBlockEntity.REQUIRED_MEAT;

            ItemStack glassStack = this.f_97732_.m_38853_(1).m_7993_();
            ItemStack waterStack = this.f_97732_.m_38853_(2).m_7993_();
            // Repair needs at least 2 of Items.f_41904_ in slot 1 and at least 1 of Items.f_42447_
            // in slot 2; the counts are checked on the stacks and nothing is consumed here.
            hasRepairMaterials = glassStack.m_41613_() >= 2 && glassStack.m_150930_(Items.f_41904_) &&
                    waterStack.m_41613_() >= 1 && waterStack.m_150930_(Items.f_42447_);
        }

        // The null checks cover any call made before m_7856_ has assigned the buttons.
        if (printButton != null) {
            printButton.f_93624_ = !isBroken && !isPrinting && !isReady;
            printButton.f_93623_ = hasEnoughMeat;
        }

        if (repairButton != null) {
            repairButton.f_93624_ = isBroken;
            repairButton.f_93623_ = hasRepairMaterials;
        }
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;

        guiGraphics.m_280509_(left, top, left + this.f_97726_, top + this.f_97727_, 0xEE12161A);
        GadgetGuiUtils.renderChassis(guiGraphics, left, top, this.f_97726_, this.f_97727_);

        boolean isBroken = this.f_97732_.isBroken();
        boolean isPrinting = this.f_97732_.isPrinting();
        boolean isReady = this.f_97732_.isReady();

        // The border and fill colours use the same precedence as the text branches below: broken,
        // then printing, then ready, then idle.
        int crtBorder = isBroken ? 0xFFD32F2F : (isPrinting ? 0xFF22AA55 : (isReady ? 0xFF22DD88 : 0xFF1E5040));
        int crtBg = isBroken ? 0x33FF2222 : (isPrinting ? 0x2222FF44 : (isReady ? 0x2222FF88 : 0xFF08120B));

        // The fill spans 108 by 78 pixels (10 to 118, 18 to 96), matching the outline, and
        // crtCenterX is left + 64, the middle of that span (10 + 108 / 2).
        guiGraphics.m_280509_(left + 10, top + 18, left + 118, top + 96, crtBg);
        guiGraphics.m_280637_(left + 10, top + 18, 108, 78, crtBorder);

        int crtCenterX = left + 64;
        if (isBroken) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.breached"), crtCenterX, top + 38, 0xFF5555);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.req_repairs"), crtCenterX, top + 52, 0xFFFFCC00);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.rep_items"), crtCenterX, top + 66, 0xFFDDDDDD);
        } else if (isPrinting) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.synthesizing"), crtCenterX, top + 34, 0x55FF55);

            // The bar is 94 pixels wide, and getScaledProgress is given the same width, so the
            // green fill grows from left + 17 up to the full bar.
            int progressPixels = this.f_97732_.getScaledProgress(94);
            guiGraphics.m_280509_(left + 17, top + 48, left + 17 + 94, top + 60, 0xFF1A2620);
            guiGraphics.m_280509_(left + 17, top + 48, left + 17 + progressPixels, top + 60, 0xFF22DD55);
            guiGraphics.m_280637_(left + 17, top + 48, 94, 12, 0xFF55FF88);

            int totalTicks = this.f_97732_.getTotalPrintTicks();
            // The percentage falls back to 0 when the total is not positive, which avoids a
            // division by zero. For example, 150 of 600 gives 25%.
            int pct = totalTicks > 0 ? (this.f_97732_.getPrintProgress() * 100 / totalTicks) : 0;
            guiGraphics.m_280137_(this.f_96547_, pct + "%", crtCenterX, top + 50, 0xFFFFFF);
            // The remaining count is divided by 20 for the seconds label, using integer division
            // and clamped at 0. For example, (600 - 150) / 20 = 22.
            int remSec = Math.max(0, (totalTicks - this.f_97732_.getPrintProgress()) / 20);
            guiGraphics.m_280137_(this.f_96547_, "§7ETA: " + remSec + "s", crtCenterX, top + 68, 0xAAAAAA);
        } else if (isReady) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.stasis"), crtCenterX, top + 46, 0x55FFAA);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.ready"), crtCenterX, top + 60, 0xAAAAAA);
        } else {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.standby"), crtCenterX, top + 46, 0xCCCCCC);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("gui.ricks_stuff.phoenix_capsule.insert_meat", PhoenixCapsuleBlockEntity.REQUIRED_MEAT), crtCenterX, top + 60, 0x88CCAA);
        }

        // The right panel is 64 by 78, the same height as the status panel, and holds the six slot
        // boxes drawn next.
        guiGraphics.m_280509_(left + 122, top + 18, left + 186, top + 96, 0xFF0E141C);
        guiGraphics.m_280637_(left + 122, top + 18, 64, 78, 0xFF2A5070);

        drawSlotBox(guiGraphics, left + 127, top + 21);
        drawSlotBox(guiGraphics, left + 127, top + 39);
        drawSlotBox(guiGraphics, left + 127, top + 57);
        drawSlotBox(guiGraphics, left + 127, top + 75);
        drawSlotBox(guiGraphics, left + 155, top + 30);
        drawSlotBox(guiGraphics, left + 155, top + 57);

        // The size check guards reads up to index 9. Slot 8's box at (155, 30) gets no icon.
        if (this.f_97732_.f_38839_.size() >= 10) {
            if (this.f_97732_.m_38853_(4).m_7993_().m_41619_()) {
                // Icons sit one pixel inside their box (128 against 127), so the 16-pixel sprite
                // is centred in the 18-pixel box, and each is drawn only while its slot is empty.
                renderSlotIcon(guiGraphics, left + 128, top + 22, InventoryMenu.f_39693_);
            }
            if (this.f_97732_.m_38853_(5).m_7993_().m_41619_()) {
                renderSlotIcon(guiGraphics, left + 128, top + 40, InventoryMenu.f_39694_);
            }
            if (this.f_97732_.m_38853_(6).m_7993_().m_41619_()) {
                renderSlotIcon(guiGraphics, left + 128, top + 58, InventoryMenu.f_39695_);
            }
            if (this.f_97732_.m_38853_(7).m_7993_().m_41619_()) {
                renderSlotIcon(guiGraphics, left + 128, top + 76, InventoryMenu.f_39696_);
            }
            if (this.f_97732_.m_38853_(9).m_7993_().m_41619_()) {
                renderSlotIcon(guiGraphics, left + 156, top + 58, InventoryMenu.f_39697_);
            }
        }

        drawSlotBox(guiGraphics, left + 17, top + 101);
        drawSlotBox(guiGraphics, left + 43, top + 101);

        // Slots 0 and 1 share the box at left + 17, and slots 2 and 3 share the box at left + 43.
        // Each letter is drawn only while both slots of its pair are empty, and it switches with
        // isBroken.
        if (this.f_97732_.f_38839_.size() >= 4) {
            if (this.f_97732_.m_38853_(0).m_7993_().m_41619_() && this.f_97732_.m_38853_(1).m_7993_().m_41619_()) {
                guiGraphics.m_280137_(this.f_96547_, isBroken ? "§8G" : "§8M", left + 26, top + 106, 0x446677);
            }
            if (this.f_97732_.m_38853_(2).m_7993_().m_41619_() && this.f_97732_.m_38853_(3).m_7993_().m_41619_()) {
                guiGraphics.m_280137_(this.f_96547_, isBroken ? "§8W" : "§8C", left + 52, top + 106, 0x446677);
            }
        }

        // Three rows of nine start at top + 137 (137, 155, 173), and the extra row at top + 195
        // sits 4 pixels below the last row's end at 191. The columns run from left + 17 to left +
        // 179.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawVanillaSlot(guiGraphics, left + 17 + col * 18, top + 137 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawVanillaSlot(guiGraphics, left + 17 + col * 18, top + 195);
        }
    }

    private void drawSlotBox(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x, y, x + 18, y + 18, 0xFF141C24);
        guiGraphics.m_280637_(x, y, 18, 18, 0xFF338866);
    }

    private void drawVanillaSlot(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280509_(x, y, x + 18, y + 18, 0x44000000);
        guiGraphics.m_280637_(x, y, 18, 18, 0x55335544);
    }

    private void renderSlotIcon(GuiGraphics guiGraphics, int x, int y, ResourceLocation iconLocation) {
        // The sprite is looked up in the atlas keyed by InventoryMenu.f_39692_ and drawn at 16 by
        // 16, with the final argument 0.45f where the other three are 1.0f.
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(iconLocation);
        guiGraphics.m_280565_(x, y, 0, 16, 16, sprite, 1.0f, 1.0f, 1.0f, 0.45f);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Unlike m_7286_, these calls pass raw offsets without adding f_97735_ or f_97736_.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.title"), 10, 6, 0x00FF99, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.ricks_stuff.phoenix_capsule.loadout"), 132, 6, 0x55D5FF, false);
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x8A909C, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // Each step paints over the previous one, so m_280273_ comes before super and m_280072_
        // comes last.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
