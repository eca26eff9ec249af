/* Stand-in for Minecraft's LivingEntity (host: Minecraft 26.2): animals, mobs, armor stands, players. */
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<? extends LivingEntity> type) {
        super(type);
    }
}
