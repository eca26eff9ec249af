/* Stand-in for Minecraft's Font (host: Minecraft 26.2); nothing is drawn here. */
package net.minecraft.client.gui;

public class Font {
}
