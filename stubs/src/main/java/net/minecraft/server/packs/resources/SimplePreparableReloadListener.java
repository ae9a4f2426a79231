// Stand-in for Minecraft's SimplePreparableReloadListener, which can't be had here.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload runs prepare, then apply with what prepare gave. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {

    private static final ProfilerFiller PROFILER = new ProfilerFiller() {};

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        apply(prepare(manager, PROFILER), manager, PROFILER);
    }
}
