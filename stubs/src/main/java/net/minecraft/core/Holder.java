// Stand-in for Minecraft's Holder: a registry entry wrapping its value (Reference also knows its key).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        @Override public T m_203334_() { return value; }

        public ResourceKey<T> key() { return key; }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
