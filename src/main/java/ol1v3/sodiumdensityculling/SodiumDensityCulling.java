/*
 * Shared entry point that each loader calls with its platform. init first hands the platform to
 * Platform.set and then logs the mod name together with the loader that the platform reports.
 */
package ol1v3.sodiumdensityculling;

import ol1v3.sodiumdensityculling.platform.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cross-loader entry point. Client-only setup lives in {@link SodiumDensityCullingClient}.
 */
public final class SodiumDensityCulling {

    public static final String MOD_ID = "sodium_density_culling";
    public static final String NAME = "Sodium Density Culling";
    public static final Logger LOG = LoggerFactory.getLogger(NAME);

    private SodiumDensityCulling() {}

    /** Registers the platform and logs which loader the mod runs on. */
    public static void init(Platform platform) {
        Platform.set(platform);
        LOG.info("{} loaded on {}", NAME, platform.loader());
    }
}
