/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends AbstractVillager {
    public Villager(Location location) { super("Villager", location); }
}
