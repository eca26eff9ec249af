/*
 * Stand-in for Minecraft's Entity (host: Minecraft 26.2): a network id, a UUID, a position, a
 * custom name, riding and removal, as the client keeps them.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Entity {
    private static int nextId;

    private final EntityType<?> type;
    private final int id = ++nextId;
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed;

    public Entity(EntityType<?> type) {
        this.type = type;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setCustomName(Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }

    /**
     * Fails while already riding, where Minecraft's Entity dismounts first, and skips Minecraft's
     * other checks, such as riding cycles.
     */
    public boolean startRiding(Entity vehicle) {
        if (this.vehicle != null || vehicle == this) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }

    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
}
