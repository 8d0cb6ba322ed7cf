// Stand-in for Forge's LazyOptional: a capability value made on first use, that its owner can invalidate.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<? extends T> supplier;
    private T value;
    private boolean valid;

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
        this.valid = supplier != null;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public boolean isPresent() { return valid; }

    public Optional<T> resolve() {
        if (!valid) return Optional.empty();
        // A null from the supplier gives an empty result here, and the supplier is called again on
        // the next call; Forge throws IllegalStateException instead.
        if (value == null) value = supplier.get();
        return Optional.ofNullable(value);
    }

    public T orElse(T other) { return resolve().orElse(other); }

    public void invalidate() { valid = false; }
}
