/*
 * Stand-in for Minecraft's Screen (host: Minecraft 26.2): building it at a size clears its
 * widgets and runs init, which adds them again; closing goes back to no screen.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected final Font font = new Font();
    public int width;
    public int height;
    public final List<AbstractWidget> widgets = new ArrayList<>();
    public AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        this.focused = widget;
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }
}
