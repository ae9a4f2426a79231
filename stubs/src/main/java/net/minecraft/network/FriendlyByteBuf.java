// Stand-in for Minecraft's FriendlyByteBuf, which can't be had here.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Writes and reads payload fields through a netty buffer. */
public class FriendlyByteBuf {

    private static final int MAX_STRING = 32767;

    /**
     * Wraps a netty buffer instead of extending ByteBuf as the game's class does, so only the
     * methods below are available.
     */
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public int readableBytes() { return buf.readableBytes(); }

    public void writeInt(int v) { buf.writeInt(v); }
    public int readInt() { return buf.readInt(); }
    public void writeLong(long v) { buf.writeLong(v); }
    public long readLong() { return buf.readLong(); }
    public void writeBoolean(boolean v) { buf.writeBoolean(v); }
    public boolean readBoolean() { return buf.readBoolean(); }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** A string of at most 32767 characters, its UTF-8 length first. */
    public void writeUtf(String s) {
        // Throws IllegalStateException, where the game's buffer throws netty's EncoderException;
        // readUtf likewise throws it in place of DecoderException.
        if (s.length() > MAX_STRING) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + MAX_STRING + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > MAX_STRING * 3) throw new IllegalStateException("Bad string length " + length);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > MAX_STRING) throw new IllegalStateException("String too big (" + s.length() + " characters)");
        return s;
    }

    public void writeResourceLocation(ResourceLocation id) { writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }

    public void writeUUID(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() { return new UUID(buf.readLong(), buf.readLong()); }
}
