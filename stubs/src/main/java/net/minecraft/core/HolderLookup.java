// Stand-in for Minecraft's HolderLookup, which can't be had here.
package net.minecraft.core;

public interface HolderLookup {
    /** What item stacks are read and written with: the world's registries. */
    interface Provider {}
}
