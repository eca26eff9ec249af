/* Stand-in for FML's environment (host: NeoForge/FML): the side, set by whoever plays the launcher. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}

    public static void setDist(Dist side) { dist = side; }
    public static Dist getDist() { return dist; }
}
