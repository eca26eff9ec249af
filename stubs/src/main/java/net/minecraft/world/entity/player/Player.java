/* Stand-in for Minecraft's Player (host: Minecraft 26.2). */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    public Player() {
        super(EntityType.PLAYER);
    }
}
