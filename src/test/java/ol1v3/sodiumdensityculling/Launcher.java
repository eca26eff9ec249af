package ol1v3.sodiumdensityculling;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import ol1v3.sodiumdensityculling.platform.fabric.FabricClientEntry;
import ol1v3.sodiumdensityculling.platform.fabric.FabricEntry;

/** Plays Fabric Loader for the tests and the example: the game directory, then `main`, then `client`. */
public final class Launcher {
    private Launcher() {}

    public static void startFabric(Path gameDir) {
        FabricLoader.getInstance().launch(EnvType.CLIENT, gameDir, "minecraft", "sodium", SodiumDensityCulling.MOD_ID);
        new FabricEntry().onInitialize();
        new FabricClientEntry().onInitializeClient();
    }
}
