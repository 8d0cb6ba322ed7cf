// Stand-in for Forge's IKeyConflictContext: when a key mapping is live, and which contexts share keys.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
