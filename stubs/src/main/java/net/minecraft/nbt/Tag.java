// Stand-in for Minecraft's NBT tags, which can't be had here.
package net.minecraft.nbt;

/** A tag of the named binary tag tree; {@code toString()} gives its SNBT text. */
public interface Tag {
    int TAG_END = 0;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    /** The plain value for a string tag; the SNBT text for any other tag. */
    default String getAsString() {
        return toString();
    }
}
