/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Zombie extends LivingEntity {
    public Zombie(Location location) { this("Zombie", location); }

    protected Zombie(String name, Location location) { super(name, UUID.randomUUID(), location, 1.95, 20); }
}
