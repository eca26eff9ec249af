/*
 * Stand-in for Sodium's option builders (host: Sodium): keeps what a mod gives it, so that the
 * host's part can show the option, work its binding and run its storage handler.
 */
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.ConfigState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class OptionBuilder<V, B extends OptionBuilder<V, B>> {
    public final Identifier id;
    public Component name;
    public Function<V, Component> tooltip;
    public Function<ConfigState, Boolean> enabledProvider = state -> true;
    public Identifier[] enabledDependencies = {};
    public V defaultValue;
    public Consumer<V> setter;
    public Supplier<V> getter;
    public Runnable storageHandler;

    OptionBuilder(Identifier id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setName(Component name) { this.name = name; return self(); }
    public B setTooltip(Component tooltip) { this.tooltip = v -> tooltip; return self(); }
    public B setDefaultValue(V value) { this.defaultValue = value; return self(); }
    public B setStorageHandler(Runnable handler) { this.storageHandler = handler; return self(); }

    public B setEnabledProvider(Function<ConfigState, Boolean> provider, Identifier... dependencies) {
        this.enabledProvider = provider;
        this.enabledDependencies = dependencies;
        return self();
    }

    public B setBinding(Consumer<V> setter, Supplier<V> getter) {
        this.setter = setter;
        this.getter = getter;
        return self();
    }
}
