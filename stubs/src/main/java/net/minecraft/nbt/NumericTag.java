// Stand-in for Minecraft's NBT tags, which can't be had here.
package net.minecraft.nbt;

/** A tag holding a number, written with its type's suffix; equal to a tag of its type and value. */
public abstract class NumericTag implements Tag {

    private final Number value;
    private final byte id;
    private final String suffix;

    protected NumericTag(Number value, int id, String suffix) {
        this.value = value;
        this.id = (byte) id;
        this.suffix = suffix;
    }

    @Override public byte getId() { return id; }
    public long getAsLong() { return value.longValue(); }
    public int getAsInt() { return value.intValue(); }

    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.id == id && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return value + suffix; }
}
