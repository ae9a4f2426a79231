// Stand-in for Minecraft's PreparableReloadListener, which can't be had here.
package net.minecraft.server.packs.resources;

/** Something the host runs at start and on each data pack reload. */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
