/*
 * Lets the player view and change a portal gun's settings. It keeps a working copy in the NBT tag
 * it was given and sends each change to the server as a packet. The constructor copies stored
 * values into fields, and missing keys keep their defaults. Init finds the live item stack and
 * builds buttons whose handlers flip those fields and relabel themselves. applySettings writes the
 * fields back to the tag and stack and sends them; both Save and Back call it. Reset and
 * self-destruct each need two clicks, tracked by flags.
 */
package org.VelroTix.ricks_stuff.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.network.packet.C2SResetGunPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelfDestructPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SUpdateGunSettingsPacket;

/** Configuration panel for the Portal Gun. */
public class SettingsScreen extends Screen {

    /**
     * Index-aligned with SCALE_LABELS, and scaleIdx cycles modulo this length. applySettings and
     * getScaleLabel hard-code cases 0 to 3, so a fifth entry would reach index 4 and fall into
     * their defaults (1.0f, "1.0x").
     */
    public static final float[] SCALE_OPTIONS = {0.5f, 1.0f, 1.5f, 2.0f};
    public static final String[] SCALE_LABELS = {"0.5x", "1.0x", "1.5x", "2.0x"};

    private final Screen parent;
    /**
     * Never null, since a null argument is replaced by an empty tag. applySettings mutates it, and
     * it is handed on to HistoryScreen.
     */
    private final CompoundTag gunNbt;
    private final int slotIndex;
    /**
     * Resolved in init and may stay null if no gun is found; then only the tag and the packet
     * carry the new settings.
     */
    private ItemStack gunStack;

    /**
     * These defaults are repeated in the reset handler; keep both places in step.
     */
    private int scaleIdx       = 3;
    private boolean autoClose  = false;
    private boolean safePlacement = true;
    private boolean chargeBar = true;
    private boolean autoAirDetonate = false;  // Auto-deploy at distance
    private int airDistance = 15;  // Distance in blocks
    private net.minecraft.client.gui.components.EditBox airDistanceField;
    /**
     * Arming flags for the two-click actions. Init reads them for the button labels, so an armed
     * state survives a widget rebuild.
     */
    private boolean confirmReset = false;
    private boolean confirmSelfDestruct = false;
    /**
     * Drawn by render only when non-empty.
     */
    private String statusMsg = "";

    public SettingsScreen(Screen parent, CompoundTag gunNbt, int slotIndex) {
        super(Component.m_237113_("Portal Gun Settings"));
        this.parent    = parent;
        this.gunNbt    = gunNbt != null ? gunNbt : new CompoundTag();
        this.slotIndex = slotIndex;
        loadSettingsFromNbt();
    }

    /**
     * Each key is read only if present, so a fresh or partial tag leaves the field defaults in
     * place. Scale is stored as a float and mapped back to an index by the packet class.
     */
    private void loadSettingsFromNbt() {
        if (gunNbt.m_128441_("Scale")) {
            float scale = gunNbt.m_128457_("Scale");
            scaleIdx = C2SUpdateGunSettingsPacket.getScaleIndex(scale);
        }
        if (gunNbt.m_128441_("AutoClose")) {
            autoClose = gunNbt.m_128471_("AutoClose");
        }
        if (gunNbt.m_128441_("SafePlacement")) {
            safePlacement = gunNbt.m_128471_("SafePlacement");
        }
        if (gunNbt.m_128441_("ChargeBar")) {
            chargeBar = gunNbt.m_128471_("ChargeBar");
        }
        if (gunNbt.m_128441_("AutoAirDetonate")) {
            autoAirDetonate = gunNbt.m_128471_("AutoAirDetonate");
        }
        if (gunNbt.m_128441_("AirDistance")) {
            // Not clamped here; the 1 to 500 range is applied only in applySettings.
            airDistance = gunNbt.m_128451_("AirDistance");
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // The bounds check keeps a negative or stale slot index from indexing past the
            // inventory.
            if (slotIndex >= 0 && slotIndex < player.m_150109_().m_6643_()) {
                gunStack = player.m_150109_().m_8020_(slotIndex);
            }
            // If the slot is empty or holds something else, the main hand is tried first, then the
            // offhand.
            if (gunStack == null || !isGun(gunStack)) {
                if (isGun(player.m_21205_())) gunStack = player.m_21205_();
                else if (isGun(player.m_21206_())) gunStack = player.m_21206_();
            }
        }

        int panelWidth = 320;
        int panelHeight = 224;
        // Centres the panel. For example, a width of 480 gives left (480 - 320) / 2 = 80.
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;
        int rowH = 18;
        // Rows are 21 px apart: 18 px buttons plus a 3 px gap, as the startY + 21, + 42 offsets
        // show.
        int startY = top + 32;

        int btnW = 140;
        m_142416_(GadgetButton.gadget(
                Component.m_237113_("Scale: " + getScaleLabel()),
                b -> {
                    playClickSound();
                    // Wraps around, for example 3 becomes (3 + 1) % 4 = 0, which is 0.5x.
                    scaleIdx = (scaleIdx + 1) % SCALE_OPTIONS.length;
                    b.m_93666_(Component.m_237113_("Scale: " + getScaleLabel()));
                })
                .bounds(left + 15, startY, btnW, rowH)
                .build());

        m_142416_(GadgetButton.gadget(
                Component.m_237113_("Auto Close: " + (autoClose ? "§aON" : "§cOFF")),
                b -> {
                    playClickSound();
                    autoClose = !autoClose;
                    b.m_93666_(Component.m_237113_("Auto Close: " + (autoClose ? "§aON" : "§cOFF")));
                })
                .bounds(left + 165, startY, btnW, rowH)
                .build());

        m_142416_(GadgetButton.gadget(
                Component.m_237113_("Safe Placement: " + (safePlacement ? "§aON" : "§cOFF")),
                b -> {
                    playClickSound();
                    safePlacement = !safePlacement;
                    b.m_93666_(Component.m_237113_("Safe Placement: " + (safePlacement ? "§aON" : "§cOFF")));
                })
                .bounds(left + 15, startY + 21, btnW, rowH)
                .build());

        m_142416_(GadgetButton.gadget(
                Component.m_237113_("HUD Status Bar: " + (chargeBar ? "§aON" : "§cOFF")),
                b -> {
                    playClickSound();
                    chargeBar = !chargeBar;
                    b.m_93666_(Component.m_237113_("HUD Status Bar: " + (chargeBar ? "§aON" : "§cOFF")));
                })
                .bounds(left + 165, startY + 21, btnW, rowH)
                .build());

        // Air detonate toggle and distance input on same row
        m_142416_(GadgetButton.gadget(
                Component.m_237113_("Air Deploy: " + (autoAirDetonate ? "§aON" : "§cOFF")),
                b -> {
                    playClickSound();
                    autoAirDetonate = !autoAirDetonate;
                    b.m_93666_(Component.m_237113_("Air Deploy: " + (autoAirDetonate ? "§aON" : "§cOFF")));
                    // Keeps the distance box's editable state tied to the toggle as it changes.
                    updateAirDistanceFieldState();
                })
                .bounds(left + 15, startY + 42, btnW, rowH)
                .build());

        airDistanceField = new net.minecraft.client.gui.components.EditBox(
                this.f_96547_, left + 235, startY + 42, 70, rowH, Component.m_237113_("Deploy Distance"));
        // Four characters allow up to 9999, and applySettings later clamps that to 500.
        airDistanceField.m_94199_(4);
        // Only digits get in, and an empty string is allowed while the user edits.
        airDistanceField.m_94153_(s -> s.matches("\\d*"));
        airDistanceField.m_94144_(String.valueOf(airDistance));
        airDistanceField.m_257771_(Component.m_237113_("m").m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        // Sets the box's initial enabled state and colour before it is added. The null guard in
        // the helper covers calls made before the box exists.
        updateAirDistanceFieldState();
        m_142416_(airDistanceField);

        m_142416_(GadgetButton.gadget(
                Component.m_237113_("View History"),
                b -> {
                    playClickSound();
                    // Passes this screen as the parent, so the history view can return here.
                    Minecraft.m_91087_().m_91152_(new HistoryScreen(this, gunNbt, slotIndex));
                })
                .bounds(left + 15, startY + 63, 290, rowH)
                .build());

        m_142416_(GadgetButton.gadget(
                Component.m_237113_("Controls & Guide"),
                b -> {
                    playClickSound();
                    Minecraft.m_91087_().m_91152_(new HowToUseScreen(gunStack, slotIndex, this));
                })
                .bounds(left + 15, startY + 84, 290, 18)
                .build());

        m_142416_(GadgetButton.gadget(
                Component.m_237113_(confirmReset ? "Confirm Reset?" : "Reset Memory"),
                b -> {
                    playClickSound();
                    // The first click only arms the action and relabels the button; the second
                    // sends it.
                    if (!confirmReset) {
                        confirmReset = true;
                        b.m_93666_(Component.m_237113_("Confirm Reset?"));
                    } else {
                        // The packet carries no data; the server decides what the reset restores.
                        ModMessages.sendToServer(new C2SResetGunPacket());
                        confirmReset = false;
                        statusMsg = "Gun memory reset.";
                        b.m_93666_(Component.m_237113_("Reset Memory"));
                        // The server restored the defaults: show and keep them, so Back does not send the old ones
                        scaleIdx = 3;
                        autoClose = false;
                        safePlacement = true;
                        chargeBar = true;
                        autoAirDetonate = false;
                        airDistance = 15;
                        // Re-runs widget construction, so every label and the distance box are
                        // read from the reset fields.
                        m_232761_();
                    }
                })
                .bounds(left + 15, startY + 105, 290, 18)
                .style(GadgetButton.Style.DANGER)
                .build());

        m_142416_(GadgetButton.gadget(
                Component.m_237113_(confirmSelfDestruct ? "CONFIRM DETONATE?" : "Self-Destruct"),
                b -> {
                    playClickSound();
                    if (!confirmSelfDestruct) {
                        confirmSelfDestruct = true;
                        b.m_93666_(Component.m_237113_("CONFIRM DETONATE?"));
                    } else {
                        // Closes right after sending, without applySettings, so pending edits are
                        // not sent.
                        ModMessages.sendToServer(new C2SSelfDestructPacket());
                        m_7379_();
                    }
                })
                .bounds(left + 15, startY + 126, 290, 18)
                .style(GadgetButton.Style.DANGER)
                .build());

        // Footer buttons
        m_142416_(GadgetButton.gadget(
                Component.m_237113_("Save Settings"),
                b -> {
                    playClickSound();
                    applySettings();
                    statusMsg = "Settings applied.";
                })
                .bounds(left + 15, top + panelHeight - 30, 140, 20)
                .style(GadgetButton.Style.PRIMARY)
                .build());

        m_142416_(GadgetButton.gadget(
                Component.m_237113_("Back"),
                b -> {
                    playClickSound();
                    // Back saves too, so leaving this way keeps the edits. Only the self-destruct
                    // path leaves without applying them.
                    applySettings();
                    Minecraft.m_91087_().m_91152_(parent);
                })
                .bounds(left + 165, top + panelHeight - 30, 140, 20)
                .build());
    }

    /**
     * Safe to call before the box is built. Disabled text is drawn grey.
     */
    private void updateAirDistanceFieldState() {
        if (airDistanceField != null) {
            airDistanceField.m_94186_(autoAirDetonate);
            airDistanceField.m_94202_(autoAirDetonate ? 0xFFFFFF : 0x777777);
        }
    }

    private void applySettings() {
        // Starts from the current value, so an empty or unparseable box keeps the previous
        // distance.
        int dist = airDistance;
        if (airDistanceField != null) {
            String val = airDistanceField.m_94155_().trim();
            if (!val.isEmpty()) {
                try {
                    dist = Integer.parseInt(val);
                    // Clamped to 1 to 500. For example, "0" stores 1 and "900" stores 500.
                    dist = Math.max(1, Math.min(500, dist));
                } catch (NumberFormatException ignored) {}
            }
        }
        airDistance = dist;
        if (airDistanceField != null) {
            // Writes the clamped value back, so the box shows what was actually stored.
            airDistanceField.m_94144_(String.valueOf(airDistance));
        }

        // Mirrors SCALE_OPTIONS by index. Any out-of-range index falls back to 1.0f.
        float scale = switch (scaleIdx) {
            case 0 -> 0.5f;
            case 1 -> 1.0f;
            case 2 -> 1.5f;
            case 3 -> 2.0f;
            default -> 1.0f;
        };

        gunNbt.m_128350_("Scale", scale);
        // Also updates the client's copy of the item directly, not only the tag and the packet.
        if (gunStack != null) {
            PortalGunItem.setScale(gunStack, scale);
        }
        gunNbt.m_128379_("AutoClose", autoClose);
        gunNbt.m_128379_("SafePlacement", safePlacement);
        gunNbt.m_128379_("ChargeBar", chargeBar);
        gunNbt.m_128379_("AutoAirDetonate", autoAirDetonate);
        gunNbt.m_128405_("AirDistance", airDistance);
        // Send the settings to the server
        ModMessages.sendToServer(new C2SUpdateGunSettingsPacket(scaleIdx, autoClose, safePlacement, chargeBar, autoAirDetonate, airDistance));
    }

    private String getScaleLabel() {
        // The § codes colour each label. An index outside 0 to 3 shows as 1.0x, matching
        // applySettings' fallback.
        return switch (scaleIdx) {
            case 0 -> "§e0.5x";
            case 1 -> "§a1.0x";
            case 2 -> "§b1.5x";
            case 3 -> "§d2.0x";
            default -> "§a1.0x";
        };
    }

    private void playClickSound() {
        // No sound is played when there is no local player.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5496_(ModSounds.UI_PRESS.get(), 1.0f, 1.0f);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: background, then panel and text, then super last, so the widgets sit
        // on top of the chassis.
        this.m_280273_(guiGraphics);

        int panelWidth = 320;
        int panelHeight = 224;
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = (this.f_96544_ - panelHeight) / 2;
        int centerX = left + panelWidth / 2;
        int startY = top + 32;

        GadgetGuiUtils.renderChassis(guiGraphics, left, top, panelWidth, panelHeight);
        GadgetGuiUtils.renderHeader(guiGraphics, left + 4, top + 4, panelWidth - 8, 22);
        guiGraphics.m_280056_(this.f_96547_, "DEVICE DIAGNOSTICS & CONFIG", left + 12, top + 7, 0xFF3DE665, false);

        // The label dims along with the distance box when air deploy is off.
        int labelColor = autoAirDetonate ? 0xFF36D7E8 : 0xFF8A909C;
        guiGraphics.m_280056_(this.f_96547_, "Deploy Dist:", left + 165, startY + 47, labelColor, false);

        if (!statusMsg.isEmpty()) {
            // Placed 16 px above the footer buttons, at top + 224 - 46.
            guiGraphics.m_280137_(this.f_96547_, statusMsg, centerX, top + panelHeight - 46, 0xFF3DE665);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private static boolean isGun(ItemStack s) {
        // Empty stacks are rejected, and charged and discharged guns both count.
        return s != null && !s.m_41619_() && (s.m_41720_() instanceof PortalGunItem || s.m_41720_() instanceof DischargedPortalGunItem);
    }

    @Override
    public boolean m_7043_() { return false; }
}
