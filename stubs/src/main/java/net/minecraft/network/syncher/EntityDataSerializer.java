// Stand-in for Minecraft's EntityDataSerializer: the kind of a synced entity value and how to copy it.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public final class EntityDataSerializer<T> {
    private final UnaryOperator<T> copier;

    EntityDataSerializer(UnaryOperator<T> copier) { this.copier = copier; }

    EntityDataAccessor<T> accessor(int id) { return new EntityDataAccessor<>(id, this); }

    T copy(T value) { return copier.apply(value); }
}
