// Stand-in helper for Minecraft's NBT value tags (byte..double, string, byte/int/long arrays) that the mod never names.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) { this.id = id; this.value = value; }

    @Override public byte m_7060_() { return id; }

    @Override public Tag m_6426_() {
        if (value instanceof byte[] a) return new ValueTag(id, a.clone());
        if (value instanceof int[] a) return new ValueTag(id, a.clone());
        if (value instanceof long[] a) return new ValueTag(id, a.clone());
        return this;
    }

    boolean isNumeric() { return id >= TAG_BYTE && id <= TAG_DOUBLE; }

    Number number() { return (Number) value; }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte((Byte) value);
            case TAG_SHORT -> out.writeShort((Short) value);
            case TAG_INT -> out.writeInt((Integer) value);
            case TAG_LONG -> out.writeLong((Long) value);
            case TAG_FLOAT -> out.writeFloat((Float) value);
            case TAG_DOUBLE -> out.writeDouble((Double) value);
            case TAG_STRING -> out.writeUTF((String) value);
            case TAG_BYTE_ARRAY -> { byte[] a = (byte[]) value; out.writeInt(a.length); out.write(a); }
            case TAG_INT_ARRAY -> { int[] a = (int[]) value; out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case TAG_LONG_ARRAY -> { long[] a = (long[]) value; out.writeInt(a.length); for (long v : a) out.writeLong(v); }
            default -> throw new IOException("bad tag id " + id);
        }
    }

    /**
     * This reads with no size limit and takes array lengths straight from the stream. Minecraft
     * charges each read to an NbtAccounter and throws once its quota is passed.
     */
    static ValueTag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case TAG_BYTE: return new ValueTag(id, in.readByte());
            case TAG_SHORT: return new ValueTag(id, in.readShort());
            case TAG_INT: return new ValueTag(id, in.readInt());
            case TAG_LONG: return new ValueTag(id, in.readLong());
            case TAG_FLOAT: return new ValueTag(id, in.readFloat());
            case TAG_DOUBLE: return new ValueTag(id, in.readDouble());
            case TAG_STRING: return new ValueTag(id, in.readUTF());
            case TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ValueTag(id, a); }
            case TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ValueTag(id, a); }
            case TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ValueTag(id, a); }
            default: throw new IOException("bad tag id " + id);
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Objects.deepEquals(t.value, value);
    }

    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{value}) * 31 + id; }

    @Override public String toString() {
        // Arrays print as [1, 2] here, where Minecraft prints typed SNBT such as [I;1,2] or
        // [B;1B,2B].
        if (value instanceof byte[] a) return Arrays.toString(a);
        if (value instanceof int[] a) return Arrays.toString(a);
        if (value instanceof long[] a) return Arrays.toString(a);
        if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        String suffix = switch (id) { case TAG_BYTE -> "b"; case TAG_SHORT -> "s"; case TAG_LONG -> "L"; case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; };
        return value + suffix;
    }
}
