/* Stand-in for Sodium's button option builder (host: Sodium): pressing it hands the page's screen to a consumer. */
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

public final class ExternalButtonOptionBuilder extends OptionBuilder<Void, ExternalButtonOptionBuilder> {
    public Consumer<Screen> screenConsumer;

    ExternalButtonOptionBuilder(Identifier id) {
        super(id);
    }

    public ExternalButtonOptionBuilder setScreenConsumer(Consumer<Screen> consumer) {
        this.screenConsumer = consumer;
        return this;
    }
}
