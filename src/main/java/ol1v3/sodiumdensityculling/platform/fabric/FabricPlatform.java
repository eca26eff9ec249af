/*
 * Platform facts read from the running Fabric Loader.
 */
package ol1v3.sodiumdensityculling.platform.fabric;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import ol1v3.sodiumdensityculling.platform.Platform;

/** {@link Platform} over Fabric Loader. */
public final class FabricPlatform implements Platform {
    @Override
    public String loader() {
        // A fixed name; the startup test expects exactly this string for Fabric.
        return "fabric";
    }

    @Override
    public boolean isClient() {
        // True only in the client environment; a dedicated server gives false.
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public Path configDir() {
        // The startup test expects this to be the game directory's config folder, where the
        // settings file is created.
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean isModLoaded(String modId) {
        // Looked up by mod id; the startup test expects sodium present and optifine absent.
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
