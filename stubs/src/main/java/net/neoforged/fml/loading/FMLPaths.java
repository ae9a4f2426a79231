// Stand-in for FML's FMLPaths, which can't be had here.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game dir comes from the system property {@code host.gameDir} (default {@code run}). */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        return Path.of(System.getProperty("host.gameDir", "run")).toAbsolutePath().resolve(relative);
    }
}
