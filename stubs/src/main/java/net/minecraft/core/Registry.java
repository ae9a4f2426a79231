// Stand-in for Minecraft's registries, which can't be had here.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Values by id in registration order. A registry with a default value gives it for an unknown id,
 * as the game's defaulted item registry does; one without gives null.
 */
public class Registry<T> implements Iterable<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final T defaultValue;
    private final Map<ResourceLocation, Holder<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder<T>> byValue = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Registers value under id with the given tags; an id taken twice throws. */
    @SafeVarargs
    public final <V extends T> V register(ResourceLocation id, V value, TagKey<T>... tags) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        Holder<T> holder = new Holder<>(id, value, Set.of(tags));
        byId.put(id, holder);
        byValue.put(value, holder);
        return value;
    }

    public T get(ResourceLocation id) {
        Holder<T> h = id == null ? null : byId.get(id);
        return h != null ? h.value() : defaultValue;
    }

    public ResourceLocation getKey(T value) {
        Holder<T> h = byValue.get(value);
        return h != null ? h.id() : (defaultValue != null ? byValue.get(defaultValue).id() : null);
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder<T> h = byValue.get(value);
        return h != null ? h : new Holder<>(ResourceLocation.fromNamespaceAndPath("minecraft", "unregistered"), value, Set.of());
    }

    public Stream<Holder<T>> holders() { return new ArrayList<>(byId.values()).stream(); }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        byId.values().forEach(h -> values.add(h.value()));
        return values.iterator();
    }
}
