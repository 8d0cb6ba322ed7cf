// Stand-in for Forge's RegisterGuiOverlaysEvent: keeps each overlay the mod registers under <modid>:<id>, with the overlay it goes above.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final String namespace;
    private final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();

    /** Host: overlay ids get the namespace of the mod being loaded. */
    public RegisterGuiOverlaysEvent(String namespace) { this.namespace = namespace; }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(namespace, id);
        if (overlays.containsKey(key)) throw new IllegalStateException("Overlay already registered: " + key);
        overlays.put(key, overlay);
    }

    /** Host: overlay id -> overlay, in registration order. */
    public Map<ResourceLocation, IGuiOverlay> hostOverlays() { return overlays; }
}
