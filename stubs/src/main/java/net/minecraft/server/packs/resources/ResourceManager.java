// Stand-in for Minecraft's ResourceManager, which can't be had here.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** The data pack folders {@code <world>/datapacks/<pack>/data/<ns>/...}; later packs win. */
public class ResourceManager {

    private final Path datapacks;

    public ResourceManager(Path datapacks) { this.datapacks = datapacks; }

    /** The files under {@code data/<ns>/<dir>/} whose id passes the filter, by id. */
    public Map<ResourceLocation, Resource> listResources(String dir, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        // Packs are applied in folder-name order, so an alphabetically later pack overrides an
        // earlier one at the same id; the game instead follows the world's enabled-pack order and
        // also includes its built-in vanilla data.
        for (Path data : list(datapacks).stream().map(p -> p.resolve("data")).toList()) {
            for (Path ns : list(data)) {
                Path root = ns.resolve(dir);
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : files.filter(Files::isRegularFile).toList()) {
                        String path = dir + "/" + root.relativize(f).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString(), path);
                        if (filter.test(id)) found.put(id, new Resource(f));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return found;
    }

    private static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
