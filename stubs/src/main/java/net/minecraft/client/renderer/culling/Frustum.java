/* Stand-in for Minecraft's Frustum (host: Minecraft 26.2), named by the render hook's handler. */
package net.minecraft.client.renderer.culling;

public class Frustum {
}
