// Stand-in for FML's ModContainer, which can't be had here.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A loaded mod's config files. */
public class ModContainer {

    private final List<Runnable> configLoaders = new ArrayList<>();

    /** The file is read now (and written with defaults when missing), and again on each loadConfigs. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        Runnable load = () -> spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
        configLoaders.add(load);
        load.run();
    }

    /** Reads every config file again, as the game does when one changes. */
    public void loadConfigs() { configLoaders.forEach(Runnable::run); }
}
