/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Location location) { this("ArmorStand", location); }

    protected ArmorStand(String name, Location location) { super(name, UUID.randomUUID(), location, 1.975, 20); }
}
