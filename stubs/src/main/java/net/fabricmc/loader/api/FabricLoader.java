/*
 * Stand-in for Fabric Loader (host: Fabric Loader). Whoever plays the launcher (a test, the
 * example) calls launch with the side, the game directory and the loaded mod ids; the config
 * directory is config/ inside the game directory.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private EnvType environment = EnvType.CLIENT;
    private Path gameDir = Path.of("").toAbsolutePath();
    private Set<String> mods = Set.of();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void launch(EnvType environment, Path gameDir, String... mods) {
        this.environment = environment;
        this.gameDir = gameDir.toAbsolutePath();
        this.mods = Set.of(mods);
    }

    public EnvType getEnvironmentType() { return environment; }
    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public boolean isModLoaded(String id) { return mods.contains(id); }
}
