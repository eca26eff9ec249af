/* Stand-in for Minecraft's EntityRenderDispatcher (host: Minecraft 26.2), the render hook's target; nothing is drawn here. */
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
