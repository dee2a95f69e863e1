/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class AbstractVillager extends LivingEntity {
    public AbstractVillager(Location location) { this("AbstractVillager", location); }

    protected AbstractVillager(String name, Location location) { super(name, UUID.randomUUID(), location, 1.95, 20); }
}
