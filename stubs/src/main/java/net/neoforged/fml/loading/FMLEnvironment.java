// Stand-in for FML's FMLEnvironment, which can't be had here.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Server and client share the process here, as in single-player. */
public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
