// Stand-in for Minecraft's FriendlyByteBuf: holds a netty ByteBuf, with the ByteBuf reads and writes the mod calls, plus the mod's var-int/utf/uuid/nbt/blockpos codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unlike Minecraft's FriendlyByteBuf, which extends ByteBuf, this class only wraps the buffer, so
 * only the reads and writes defined here reach it.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Oversized strings throw IllegalArgumentException here, and bad reads throw
        // IllegalStateException. Minecraft throws netty's EncoderException and DecoderException
        // instead.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130277_() { return m_130136_(32767); }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (len > source.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + len + ", but got " + source.readableBytes());
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(Tag.TAG_END);
            return this;
        }
        try (DataOutputStream out = new DataOutputStream(new ByteBufOutputStream(source))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            tag.write(out);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * No size quota applies here, where Minecraft reads network NBT under a 2 MiB NbtAccounter
     * limit.
     */
    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        byte id = source.readByte();
        if (id == Tag.TAG_END) return null;
        source.readerIndex(start);
        try {
            DataInputStream in = new DataInputStream(new ByteBufInputStream(source));
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IllegalStateException("Root tag must be a compound tag");
            in.readUTF();
            return (CompoundTag) Tag.read(Tag.TAG_COMPOUND, in, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // The netty ByteBuf reads and writes the mod calls, on the source buffer.
    public boolean readBoolean() { return source.readBoolean(); }
    public double readDouble() { return source.readDouble(); }
    public float readFloat() { return source.readFloat(); }
    public int readInt() { return source.readInt(); }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }
    public FriendlyByteBuf writeFloat(float value) { source.writeFloat(value); return this; }
    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }
    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }
}
