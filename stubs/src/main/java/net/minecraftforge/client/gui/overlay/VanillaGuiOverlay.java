// Stand-in for Forge's VanillaGuiOverlay: the ids of the vanilla HUD layers other overlays are placed against.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar"), SLEEP_FADE("sleep_fade"), ITEM_NAME("item_name");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }
}
