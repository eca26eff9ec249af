/* Stand-in for Minecraft's EntityType (host: Minecraft 26.2): a few vanilla types and their ids. */
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    /**
     * These are typed LivingEntity or Entity here, not each entity's own class as in Minecraft.
     */
    public static final EntityType<LivingEntity> COW = new EntityType<>("cow");
    public static final EntityType<LivingEntity> SHEEP = new EntityType<>("sheep");
    public static final EntityType<LivingEntity> ARMOR_STAND = new EntityType<>("armor_stand");
    public static final EntityType<Entity> ITEM = new EntityType<>("item");
    public static final EntityType<Player> PLAYER = new EntityType<>("player");

    private final Identifier key;

    private EntityType(String path) {
        this.key = Identifier.fromNamespaceAndPath("minecraft", path);
    }

    public static Identifier getKey(EntityType<?> type) {
        return type.key;
    }
}
