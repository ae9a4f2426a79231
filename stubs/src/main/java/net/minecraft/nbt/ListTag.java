// Stand-in for Minecraft's NBT tags, which can't be had here.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags, all of one type. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The type of the elements, or {@code TAG_END} while empty. */
    public int getElementType() {
        return list.isEmpty() ? TAG_END : list.get(0).getId();
    }

    private boolean fits(Tag tag) {
        return tag != null && (list.isEmpty() || tag.getId() == getElementType());
    }

    /** Adds the tag; false (nothing added) when its type differs from the list's. */
    @Override
    public boolean add(Tag tag) {
        return fits(tag) && list.add(tag);
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** The compound at the index, or a new empty one when it is not a compound. */
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The string at the index, or "" when it is not a string. */
    public String getString(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}
