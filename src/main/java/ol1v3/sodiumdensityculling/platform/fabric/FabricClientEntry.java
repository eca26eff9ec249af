/*
 * Fabric runs this client entrypoint at startup, and it hands off to the shared
 * SodiumDensityCullingClient.init setup.
 */
package ol1v3.sodiumdensityculling.platform.fabric;

import net.fabricmc.api.ClientModInitializer;

import ol1v3.sodiumdensityculling.SodiumDensityCullingClient;

public final class FabricClientEntry implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SodiumDensityCullingClient.init();
    }
}
