// Stand-in for Minecraft's CompoundTag: a real NBT compound (typed get/put with defaults, UUID as int[4], copy, merge).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep their insertion order here, so m_128431_, write and toString follow the order the
     * keys were put in. Minecraft's CompoundTag keeps its keys in a hash map, where that order is
     * not fixed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void m_128405_(String key, int v) { tags.put(key, new ValueTag(TAG_INT, v)); }
    public void m_128356_(String key, long v) { tags.put(key, new ValueTag(TAG_LONG, v)); }
    public void m_128350_(String key, float v) { tags.put(key, new ValueTag(TAG_FLOAT, v)); }
    public void m_128347_(String key, double v) { tags.put(key, new ValueTag(TAG_DOUBLE, v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, new ValueTag(TAG_BYTE, (byte) (v ? 1 : 0))); }
    public void m_128359_(String key, String v) { tags.put(key, new ValueTag(TAG_STRING, v)); }

    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof int[] a && a.length == 4;
    }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof ValueTag t && t.value instanceof int[] a && a.length == 4))
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4 at " + key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public Tag m_128423_(String key) { return tags.get(key); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        int id = t.m_7060_();
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    private Number num(String key) {
        return tags.get(key) instanceof ValueTag t && t.isNumeric() ? t.number() : null;
    }

    public int m_128451_(String key) { Number n = num(key); return n == null ? 0 : n.intValue(); }
    public long m_128454_(String key) { Number n = num(key); return n == null ? 0L : n.longValue(); }
    public float m_128457_(String key) { Number n = num(key); return n == null ? 0f : n.floatValue(); }
    public double m_128459_(String key) { Number n = num(key); return n == null ? 0.0 : n.doubleValue(); }
    public boolean m_128471_(String key) { Number n = num(key); return n != null && n.byteValue() != 0; }

    public String m_128461_(String key) {
        return tags.get(key) instanceof ValueTag t && t.value instanceof String s ? s : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    public Set<String> m_128431_() { return tags.keySet(); }

    public void m_128473_(String key) { tags.remove(key); }

    public boolean m_128456_() { return tags.isEmpty(); }

    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag v = e.getValue();
            if (v instanceof CompoundTag oc && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(oc);
            else tags.put(e.getKey(), v.m_6426_());
        }
        return this;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override public boolean equals(Object o) { return o == this || (o instanceof CompoundTag c && c.tags.equals(tags)); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys are printed bare here, even ones with spaces or quotes. Minecraft quotes and
        // escapes any key made of characters other than letters, digits and ._+-.
        tags.forEach((k, v) -> { if (sb.length() > 1) sb.append(','); sb.append(k).append(':').append(v); });
        return sb.append('}').toString();
    }
}
