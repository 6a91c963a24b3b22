// Stand-in for the Bukkit API: an entity of a type at a location, ageing one tick per server tick.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private final EntityType type;
    private final Location location;
    private int ticksLived;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    public void setTicksLived(int ticksLived) {
        this.ticksLived = ticksLived;
    }

    /** Takes the entity out of its world. */
    public void remove() {
        location.getWorld().removeEntity(this);
    }
}
