// Stand-in for Minecraft's DimensionDataStorage, which can't be had here.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/** One instance per name, read from {@code <dir>/<name>.dat} (SNBT text) when present. */
public class DimensionDataStorage {

    private final Path dir;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dir, HolderLookup.Provider registries) {
        this.dir = dir;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = dir.resolve(n + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                // SNBT text here, compressed NBT in the game; a bad file throws here, where the
                // game logs it and starts fresh.
                return factory.deserializer().apply(TagParser.parseTag(Files.readString(file)), registries);
            } catch (Exception e) {
                throw new IllegalStateException("Can't read " + file + ": " + e.getMessage(), e);
            }
        });
    }

    /** Writes every dirty instance. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dir);
                // Written as SNBT text, not the game's compressed NBT.
                Files.writeString(dir.resolve(name + ".dat"), data.save(new CompoundTag(), registries).toString());
                data.setDirty(false);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
