/* Stand-in for Sodium's enum option builder (host: Sodium): per value names, tooltips and allowed values. */
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.Set;
import java.util.function.Function;

import net.caffeinemc.mods.sodium.api.config.ConfigState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class EnumOptionBuilder<E extends Enum<E>> extends OptionBuilder<E, EnumOptionBuilder<E>> {
    public final Class<E> type;
    public Function<E, Component> elementName;
    public Function<ConfigState, Set<E>> allowedValues;
    public Identifier[] allowedDependencies = {};

    EnumOptionBuilder(Identifier id, Class<E> type) {
        super(id);
        this.type = type;
    }

    public EnumOptionBuilder<E> setTooltip(Function<E, Component> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public EnumOptionBuilder<E> setElementNameProvider(Function<E, Component> provider) {
        this.elementName = provider;
        return this;
    }

    public EnumOptionBuilder<E> setAllowedValuesProvider(Function<ConfigState, Set<E>> provider, Identifier... dependencies) {
        this.allowedValues = provider;
        this.allowedDependencies = dependencies;
        return this;
    }
}
