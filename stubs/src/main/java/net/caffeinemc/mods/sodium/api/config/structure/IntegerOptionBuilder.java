/* Stand-in for Sodium's slider option builder (host: Sodium): a range, a step and how a value reads. */
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.IntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class IntegerOptionBuilder extends OptionBuilder<Integer, IntegerOptionBuilder> {
    public int min, max, step;
    public IntFunction<Component> valueFormatter;

    IntegerOptionBuilder(Identifier id) {
        super(id);
    }

    public IntegerOptionBuilder setRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
        return this;
    }

    public IntegerOptionBuilder setValueFormatter(IntFunction<Component> formatter) {
        this.valueFormatter = formatter;
        return this;
    }
}
