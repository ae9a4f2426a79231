// Stand-in for Minecraft's NBT tags, which can't be had here.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int value) { super(value, TAG_INT, ""); }

    public static IntTag valueOf(int value) { return new IntTag(value); }
}
