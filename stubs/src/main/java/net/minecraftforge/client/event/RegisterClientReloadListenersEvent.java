// Stand-in for Forge's RegisterClientReloadListenersEvent: keeps the client resource reload listeners the mod registers.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }

    /** Host: the registered listeners, in order. */
    public List<ResourceManagerReloadListener> hostListeners() { return listeners; }
}
