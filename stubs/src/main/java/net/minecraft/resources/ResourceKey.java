// Stand-in for Minecraft's ResourceKey, which can't be had here.
package net.minecraft.resources;

/** Names a registry (or an entry of one); T is the type it stands for. */
public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceLocation location) {
        return new ResourceKey<>(location);
    }
}
