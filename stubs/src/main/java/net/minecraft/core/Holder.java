// Stand-in for Minecraft's Holder, which can't be had here.
package net.minecraft.core;

import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registered value with its id and tags; equal when the ids are. */
public final class Holder<T> {

    private final ResourceLocation id;
    private final T value;
    private final Set<TagKey<T>> tags;

    public Holder(ResourceLocation id, T value, Set<TagKey<T>> tags) {
        this.id = id;
        this.value = value;
        this.tags = tags;
    }

    public T value() { return value; }
    public ResourceLocation id() { return id; }
    public Stream<TagKey<T>> tags() { return tags.stream(); }

    @Override public boolean equals(Object o) { return o instanceof Holder<?> h && h.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
}
