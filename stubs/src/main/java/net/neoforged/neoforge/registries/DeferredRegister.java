// Stand-in for NeoForge's DeferredRegister, which can't be had here.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/** Entries made and put into their registry when the host posts that registry's RegisterEvent. */
public class DeferredRegister<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final String namespace;
    private final List<Entry<T, ? extends T>> entries = new ArrayList<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String namespace) {
        this.key = key;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> factory) {
        // Unlike NeoForge, this rejects neither a duplicate name nor an entry added after
        // RegisterEvent fired; such a late entry is then never created.
        Entry<T, I> entry = new Entry<>(ResourceLocation.fromNamespaceAndPath(namespace, name), factory);
        entries.add(entry);
        return entry;
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistry().key().equals(key)) return;
        Registry<T> registry = (Registry<T>) event.getRegistry();
        for (Entry<T, ? extends T> entry : entries) entry.create(registry);
    }

    private static final class Entry<T, I extends T> implements Supplier<I> {
        private final ResourceLocation id;
        private final Supplier<? extends I> factory;
        private I value;

        Entry(ResourceLocation id, Supplier<? extends I> factory) {
            this.id = id;
            this.factory = factory;
        }

        void create(Registry<T> registry) { value = registry.register(id, factory.get()); }

        @Override
        public I get() {
            if (value == null) throw new NullPointerException("Registry object not present: " + id);
            return value;
        }
    }
}
