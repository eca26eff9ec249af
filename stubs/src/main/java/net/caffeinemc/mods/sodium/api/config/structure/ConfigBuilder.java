/*
 * Stand-in for Sodium's config builder (host: Sodium): hands out the builders a mod chains, keeps
 * the mod options it registers and records each option in the state by its id.
 */
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.api.config.ConfigState;
import net.minecraft.resources.Identifier;

public final class ConfigBuilder {
    public final ConfigState state = new ConfigState();
    public final List<ModOptionsBuilder> mods = new ArrayList<>();

    private <O extends OptionBuilder<?, ?>> O register(O option) {
        state.options.put(option.id, option);
        return option;
    }

    public <E extends Enum<E>> EnumOptionBuilder<E> createEnumOption(Identifier id, Class<E> type) {
        return register(new EnumOptionBuilder<>(id, type));
    }

    public BooleanOptionBuilder createBooleanOption(Identifier id) { return register(new BooleanOptionBuilder(id)); }
    public IntegerOptionBuilder createIntegerOption(Identifier id) { return register(new IntegerOptionBuilder(id)); }
    public ExternalButtonOptionBuilder createExternalButtonOption(Identifier id) { return register(new ExternalButtonOptionBuilder(id)); }
    public OptionGroupBuilder createOptionGroup() { return new OptionGroupBuilder(); }
    public OptionPageBuilder createOptionPage() { return new OptionPageBuilder(); }
    public ColorThemeBuilder createColorTheme() { return new ColorThemeBuilder(); }

    public ModOptionsBuilder registerOwnModOptions() {
        ModOptionsBuilder mod = new ModOptionsBuilder();
        mods.add(mod);
        return mod;
    }
}
