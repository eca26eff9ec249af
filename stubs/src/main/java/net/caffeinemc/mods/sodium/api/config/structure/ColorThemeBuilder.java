/* Stand-in for Sodium's colour theme builder (host: Sodium). */
package net.caffeinemc.mods.sodium.api.config.structure;

public final class ColorThemeBuilder {
    public int baseRGB;

    public ColorThemeBuilder setBaseThemeRGB(int rgb) {
        this.baseRGB = rgb;
        return this;
    }
}
