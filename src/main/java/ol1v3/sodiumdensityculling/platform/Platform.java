/*
 * Interface for the host loader's facts (loader id, client side, game and config directories,
 * loaded mods), with a static holder where one implementation is installed by set and read
 * anywhere through get. get returns null until set has run.
 */
package ol1v3.sodiumdensityculling.platform;

import java.nio.file.Path;

/**
 * Cross-loader platform lookup.
 *
 * <p>The implementation instance is registered via {@link #set(Platform)} and is then accessible
 * via {@link #get()}.
 */
public interface Platform {

    /** Identifier of the host loader. */
    String loader();

    /** True when running in a client process. */
    boolean isClient();

    /** Game directory. */
    Path gameDir();

    /** Loader-provided config directory. */
    Path configDir();

    /** Whether a mod with the given mod-id is currently loaded. */
    boolean isModLoaded(String modId);

    // -------------------------------------------------------------------------------------------
    // Singleton holder.
    // -------------------------------------------------------------------------------------------

    static Platform get() {
        return Holder.current;
    }

    static void set(Platform platform) {
        Holder.current = platform;
    }

    final class Holder {
        /**
         * Volatile, so a set on one thread is visible to get on another; each later set replaces
         * the earlier instance.
         */
        private static volatile Platform current;
        private Holder() {}
    }
}
