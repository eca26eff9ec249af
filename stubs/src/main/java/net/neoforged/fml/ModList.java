/* Stand-in for FML's list of loaded mods (host: NeoForge/FML), set by whoever plays the launcher. */
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of();

    public static ModList get() { return INSTANCE; }

    public void setLoaded(String... ids) { loaded = Set.of(ids); }
    public boolean isLoaded(String id) { return loaded.contains(id); }
}
