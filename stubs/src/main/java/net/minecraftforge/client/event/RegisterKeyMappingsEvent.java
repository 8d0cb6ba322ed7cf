// Stand-in for Forge's RegisterKeyMappingsEvent: keeps the key mappings the mod registers.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping key) { mappings.add(key); }

    /** Host: the registered mappings, in order. */
    public List<KeyMapping> hostMappings() { return mappings; }
}
