/*
 * Stand-in for Minecraft's Gui (host: Minecraft 26.2): opening a screen builds it at the window's
 * scaled size and keeps it as the current screen.
 */
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public int width = 427;
    public int height = 240;
    public Screen screen;

    public void setScreen(Screen screen) {
        if (screen != null) screen.init(width, height);
        this.screen = screen;
    }
}
