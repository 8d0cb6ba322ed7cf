// Stand-in for Minecraft's Registry: entries by ResourceKey, filled by the host with register().
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    ResourceKey<? extends Registry<T>> key() { return key; }

    public T register(ResourceLocation id, T value) {
        entries.put(ResourceKey.m_135785_(key, id), value);
        return value;
    }

    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        T v = entries.get(k);
        // A new Reference on each call, unlike Minecraft's registry, which keeps one per entry;
        // two lookups here give different objects.
        return v == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, v));
    }

    public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        return m_203636_(k).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + k));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() { return Collections.unmodifiableMap(entries).entrySet(); }
}
