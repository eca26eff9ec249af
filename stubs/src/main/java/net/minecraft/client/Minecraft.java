/*
 * Stand-in for Minecraft's client (host: Minecraft 26.2): the loaded level, the camera entity and
 * the gui that holds the open screen. The game's tick and frame loops are not rebuilt.
 */
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public final Gui gui = new Gui();
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Entity getCameraEntity() { return cameraEntity; }
    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }
}
