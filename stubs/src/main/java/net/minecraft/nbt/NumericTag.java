// Stand-in for Minecraft's NBT tags, which can't be had here.
package net.minecraft.nbt;

/** A tag holding a number. */
public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract double getAsDouble();

    public int getAsInt() {
        return (int) getAsLong();
    }

    @Override
    public Tag copy() {
        return this;
    }
}
