/*
 * Screen that edits the excluded entity ids as one comma separated line of text. init lays out the
 * title, the hint, the text box and two buttons around the screen centre. The box is seeded from
 * the live config on the first build and from its own text on later rebuilds. Done goes through
 * onClose, which parses the text and saves only when the parsed set differs from the live one.
 * Cancel shows the parent directly and drops the edit.
 */
package ol1v3.sodiumdensityculling.compat.sodium;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ol1v3.sodiumdensityculling.cull.CullConfig;
import ol1v3.sodiumdensityculling.cull.DensityCuller;

/**
 * Edits the excluded entity ids as free text. Closing saves the list when it changed; Cancel
 * returns to the parent without saving.
 */
public final class ExcludedEntitiesScreen extends Screen {

    private final Screen parent;
    private EditBox field;

    public ExcludedEntitiesScreen(Screen parent) {
        super(SodiumConfigPage.text("excluded_entities.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The width is capped at 400 and leaves 20 pixels on each side of narrow screens; a width
        // of 300 gives w 260 and x 20.
        int w = Math.min(400, this.width - 40);
        int x = (this.width - w) / 2;
        int y = this.height / 2 - 40;

        this.addRenderableWidget(new StringWidget(x, y - 30, w, 9, this.title, this.font));
        this.addRenderableWidget(new StringWidget(x, y - 15, w, 9, SodiumConfigPage.text("excluded_entities.hint"), this.font));

        // Keep the typed text when the screen is rebuilt (e.g. on resize).
        String current = this.field != null
                ? this.field.getValue()
                : CullConfig.formatIds(DensityCuller.config().excluded());
        this.field = new EditBox(this.font, x, y, w, 20, this.title);
        this.field.setMaxLength(4096);
        this.field.setValue(current);
        this.addRenderableWidget(this.field);
        this.setInitialFocus(this.field);

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                .bounds(this.width / 2 - 154, y + 40, 150, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> SodiumConfigPage.show(this.parent))
                .bounds(this.width / 2 + 4, y + 40, 150, 20).build());
    }

    @Override
    public void onClose() {
        Set<String> excluded = CullConfig.parseIds(this.field.getValue());
        // Comparing parsed sets means that reordering, re-spacing or re-casing the same ids writes
        // nothing.
        if (!excluded.equals(DensityCuller.config().excluded())) {
            DensityCuller.save(Map.of("excluded_entities", CullConfig.formatIds(excluded)));
        }
        SodiumConfigPage.show(this.parent);
    }
}
