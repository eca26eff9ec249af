/* Stand-in for Sodium's on/off option builder (host: Sodium). */
package net.caffeinemc.mods.sodium.api.config.structure;

import net.minecraft.resources.Identifier;

public final class BooleanOptionBuilder extends OptionBuilder<Boolean, BooleanOptionBuilder> {
    BooleanOptionBuilder(Identifier id) {
        super(id);
    }
}
