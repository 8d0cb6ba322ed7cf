// Stand-in for Minecraft's RegistryAccess: the world's registries by registry key; the host adds them with add().
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        if (this == EMPTY) throw new UnsupportedOperationException("RegistryAccess.EMPTY stays empty");
        registries.put(registry.key(), registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> m_6632_(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
