// Stand-in for Minecraft's NBT tags, which can't be had here.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) { super(value, TAG_LONG, "L"); }

    public static LongTag valueOf(long value) { return new LongTag(value); }
}
