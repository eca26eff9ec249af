/*
 * Stand-in for FML's paths (host: NeoForge/FML): the game directory, set by whoever plays the
 * launcher, and config/ inside it.
 */
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath(); }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
