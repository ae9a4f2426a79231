// Stand-in for Minecraft's ProfilerFiller, which can't be had here.
package net.minecraft.util.profiling;

/** Profiling is not done here. */
public interface ProfilerFiller {}
