/*
 * NeoForge entry point for the client dist only. When the loader constructs it, the constructor
 * runs the shared client initialisation, so that setup never runs on a dedicated server.
 */
package ol1v3.sodiumdensityculling.platform.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

import ol1v3.sodiumdensityculling.SodiumDensityCulling;
import ol1v3.sodiumdensityculling.SodiumDensityCullingClient;

/**
 * NeoForge client-dist entry point.
 */
@Mod(value = SodiumDensityCulling.MOD_ID, dist = Dist.CLIENT)
public final class NeoForgeClientEntry {

    public NeoForgeClientEntry() {
        // Run the client-side initialisation.
        SodiumDensityCullingClient.init();
    }
}
