/*
 * Client startup: init runs DensityCuller.init and only then logs that the client side is ready.
 */
package ol1v3.sodiumdensityculling;

import ol1v3.sodiumdensityculling.cull.DensityCuller;

/** Client-only startup. */
public final class SodiumDensityCullingClient {

    private SodiumDensityCullingClient() {}

    public static void init() {
        DensityCuller.init();
        SodiumDensityCulling.LOG.info("{} client ready", SodiumDensityCulling.NAME);
    }
}
