/*
 * Fabric runs this main entrypoint before any client entrypoint, and it hands the Fabric platform
 * to the shared SodiumDensityCulling.init.
 */
package ol1v3.sodiumdensityculling.platform.fabric;

import net.fabricmc.api.ModInitializer;

import ol1v3.sodiumdensityculling.SodiumDensityCulling;

public final class FabricEntry implements ModInitializer {
    @Override
    public void onInitialize() {
        SodiumDensityCulling.init(new FabricPlatform());
    }
}
