/*
 * NeoForge entry point for every dist. FML constructs it before the client-dist
 * NeoForgeClientEntry, and it hands the NeoForge platform to the shared SodiumDensityCulling.init.
 */
package ol1v3.sodiumdensityculling.platform.neoforge;

import net.neoforged.fml.common.Mod;

import ol1v3.sodiumdensityculling.SodiumDensityCulling;

/**
 * NeoForge common entry point.
 */
@Mod(SodiumDensityCulling.MOD_ID)
public final class NeoForgeEntry {

    public NeoForgeEntry() {
        SodiumDensityCulling.init(new NeoForgePlatform());
    }
}
