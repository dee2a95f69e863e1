/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final int entityId = IDS.incrementAndGet();
    private final UUID uuid;
    private final String name;
    private final double height;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector();
    private boolean removed;
    private int fireTicks;
    private int freezeTicks;

    protected Entity(String name, UUID uuid, Location location, double height) {
        this.name = name;
        this.uuid = uuid;
        this.location = location.clone();
        this.height = height;
        location.getWorld().addEntity(this);
    }

    public int getEntityId() { return entityId; }
    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public double getHeight() { return height; }
    /**
     * Every entity is 0.6 wide in this stub, whatever its kind, while Bukkit gives each entity
     * type its own width, such as 0.25 for a dropped item.
     */
    public double getWidth() { return 0.6; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    public boolean teleport(Location to) {
        if (to.getWorld() != getWorld()) {
            getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public boolean isDead() { return removed; }
    public boolean isValid() { return !isDead(); }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    /** The other entities whose feet stand inside the box around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location at = other.location;
            if (other != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                near.add(other);
            }
        }
        return near;
    }

    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public int getFreezeTicks() { return freezeTicks; }
    public void setFreezeTicks(int ticks) { freezeTicks = Math.max(0, Math.min(ticks, getMaxFreezeTicks())); }
    public int getMaxFreezeTicks() { return 140; }

    /** One server tick: burning and freezing wear off. */
    public void tick() {
        if (fireTicks > 0) fireTicks--;
        if (freezeTicks > 0) freezeTicks--;
    }

    @Override
    public String toString() { return name + " #" + entityId; }
}
