/*
 * Platform facts read from the running NeoForge (FML).
 */
package ol1v3.sodiumdensityculling.platform.neoforge;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import ol1v3.sodiumdensityculling.platform.Platform;

/** {@link Platform} over FML. */
public final class NeoForgePlatform implements Platform {
    @Override
    public String loader() {
        // A fixed name; the startup test expects exactly this string for NeoForge.
        return "neoforge";
    }

    @Override
    public boolean isClient() {
        // Only Dist.CLIENT counts as client; the startup test sets the dist before building the
        // entries.
        return FMLEnvironment.getDist() == Dist.CLIENT;
    }

    @Override
    public Path gameDir() {
        // FML's game directory, fetched through get() on each call rather than kept in a field.
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public Path configDir() {
        // The startup test expects the config folder inside the game directory.
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
