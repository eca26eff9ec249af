/*
 * Checks that either loader's entry points start the mod the same way. The platform must report
 * its loader name, the client side, the game and config directories and which mods are loaded. A
 * first start must write the stock settings file. A second start after the file is edited must
 * pick up the edit, so each start loads what is on disk.
 */
package ol1v3.sodiumdensityculling;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ol1v3.sodiumdensityculling.cull.CullConfig;
import ol1v3.sodiumdensityculling.cull.DensityCuller;
import ol1v3.sodiumdensityculling.platform.Platform;
import ol1v3.sodiumdensityculling.platform.neoforge.NeoForgeClientEntry;
import ol1v3.sodiumdensityculling.platform.neoforge.NeoForgeEntry;

class StartTest {

    private static void assertStarted(String loader, Path gameDir, Runnable start) throws Exception {
        // Computed before start runs, because start creates the file inside the config folder.
        Path file = gameDir.resolve("config").resolve(DensityCuller.CONFIG_FILE);
        start.run();
        Platform p = Platform.get();
        assertEquals(loader, p.loader());
        assertTrue(p.isClient());
        assertEquals(gameDir.toAbsolutePath(), p.gameDir());
        assertEquals(file.getParent().toAbsolutePath(), p.configDir());
        assertTrue(p.isModLoaded("sodium"));
        assertFalse(p.isModLoaded("optifine"));
        assertEquals(CullConfig.defaultFile(), Files.readString(file));

        // Only per_type changes, so the second start must load the edited value rather than keep
        // the earlier config or rewrite the file.
        Files.writeString(file, CullConfig.defaultFile().replace("per_type=true", "per_type=false"));
        start.run();
        assertFalse(DensityCuller.config().perType());
    }

    @Test
    void startsOnFabric(@TempDir Path gameDir) throws Exception {
        assertStarted("fabric", gameDir, () -> Hosts.startFabric(gameDir));
    }

    @Test
    void startsOnNeoForge(@TempDir Path gameDir) throws Exception {
        assertStarted("neoforge", gameDir, () -> {
            // Dist, game directory and mod list are set first, because NeoForgeEntry calls init
            // from its constructor.
            FMLEnvironment.setDist(Dist.CLIENT);
            FMLPaths.setGameDir(gameDir);
            ModList.get().setLoaded("minecraft", "neoforge", "sodium", SodiumDensityCulling.MOD_ID);
            new NeoForgeEntry();
            new NeoForgeClientEntry();
        });
    }
}
