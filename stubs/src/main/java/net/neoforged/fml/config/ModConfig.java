// Stand-in for FML's ModConfig, which can't be had here.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { COMMON }

    private ModConfig() {}
}
