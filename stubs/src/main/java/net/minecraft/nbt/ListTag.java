// Stand-in for Minecraft's ListTag: a real NBT list of one element type (typed element getters, add/remove/size).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override public byte m_7060_() { return TAG_LIST; }

    int elementType() { return type; }

    @Override public ListTag m_6426_() {
        ListTag c = new ListTag();
        c.type = type;
        for (Tag t : list) c.list.add(t.m_6426_());
        return c;
    }

    @Override public Tag get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    @Override public Tag set(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return list.set(i, t);
    }

    @Override public void add(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        if (list.isEmpty()) type = t.m_7060_();
        list.add(i, t);
    }

    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    private boolean accepts(Tag t) {
        if (t == null || t.m_7060_() == TAG_END) return false;
        return list.isEmpty() || type == t.m_7060_();
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof ValueTag v && v.value instanceof String s ? s : t.toString();
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public boolean equals(Object o) { return o == this || (o instanceof ListTag l && l.list.equals(list)); }

    @Override public int hashCode() { return list.hashCode(); }

    @Override public String toString() { return list.toString(); }
}
