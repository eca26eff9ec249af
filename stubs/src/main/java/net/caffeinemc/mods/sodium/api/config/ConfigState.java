/*
 * Stand-in for Sodium's config state (host: Sodium): reads an option's current value through its
 * binding getter, for the providers that depend on other options.
 */
package net.caffeinemc.mods.sodium.api.config;

import java.util.HashMap;
import java.util.Map;

import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.minecraft.resources.Identifier;

public final class ConfigState {
    /** A dependency that re-runs a provider whenever the page is rebuilt. */
    public static final Identifier UPDATE_ON_REBUILD = Identifier.fromNamespaceAndPath("sodium", "update_on_rebuild");

    public final Map<Identifier, OptionBuilder<?, ?>> options = new HashMap<>();

    public <E extends Enum<E>> E readEnumOption(Identifier id, Class<E> type) {
        return type.cast(options.get(id).getter.get());
    }
}
