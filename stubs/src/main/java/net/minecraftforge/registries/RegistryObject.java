// Stand-in for Forge's RegistryObject: a named handle that resolves once its registry is filled.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<? super T>> registryKey;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<? super T>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    @SuppressWarnings("unchecked")
    private T value() {
        // Looks the value up in the registry on every call, rather than holding it once bound as
        // Forge's RegistryObject does.
        return (T) ForgeRegistry.byKey((ResourceKey<Registry<Object>>) (ResourceKey<?>) registryKey).getValue(name);
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value(), () -> "Registry Object not present: " + name);
    }

    public boolean isPresent() {
        return value() != null;
    }

    public ResourceLocation getId() {
        return name;
    }
}
