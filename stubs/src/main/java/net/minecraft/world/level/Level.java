// Stand-in for Minecraft's Level, which can't be had here.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public abstract class Level {

    public final boolean isClientSide;
    private final RegistryAccess registryAccess;

    /**
     * Just side and registries, unlike the game's full world.
     */
    protected Level(boolean isClientSide, RegistryAccess registryAccess) {
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
}
