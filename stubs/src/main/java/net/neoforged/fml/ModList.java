// Stand-in for FML's ModList, which can't be had here.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

/** The ids of the loaded mods; the host adds them. */
public final class ModList {

    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public void add(String modId) { loaded.add(modId); }

    private ModList() {}
}
