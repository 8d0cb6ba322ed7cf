// Stand-in for Minecraft's HolderSet: a fixed list of registry holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    @SafeVarargs
    static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return new HolderSet<T>() {
            @Override public Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }
}
