/* Stand-in for Minecraft's chat Component (host: Minecraft 26.2): a translation key with its arguments. */
package net.minecraft.network.chat;

public record Component(String key, Object... args) {

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }
}
