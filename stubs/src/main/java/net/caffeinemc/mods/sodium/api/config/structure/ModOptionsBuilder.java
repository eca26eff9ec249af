/* Stand-in for Sodium's per mod options builder (host: Sodium): the mod's name, icon, theme and pages. */
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class ModOptionsBuilder {
    public String name;
    public Identifier icon;
    public ColorThemeBuilder theme;
    public final List<OptionPageBuilder> pages = new ArrayList<>();

    public ModOptionsBuilder setName(String name) { this.name = name; return this; }
    public ModOptionsBuilder setNonTintedIcon(Identifier icon) { this.icon = icon; return this; }
    public ModOptionsBuilder setColorTheme(ColorThemeBuilder theme) { this.theme = theme; return this; }

    public ModOptionsBuilder addPage(OptionPageBuilder page) {
        pages.add(page);
        return this;
    }
}
