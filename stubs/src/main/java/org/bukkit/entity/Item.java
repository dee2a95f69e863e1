/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Item extends Entity {
    public Item(Location location) { super("Item", UUID.randomUUID(), location, 0.25); }
}
