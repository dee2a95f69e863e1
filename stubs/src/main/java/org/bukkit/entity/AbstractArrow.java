/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class AbstractArrow extends Projectile {
    protected AbstractArrow(String name, Location location, ProjectileSource shooter) {
        super(name, location, shooter);
    }

    /** The item picked up from the arrow. */
    public ItemStack getItem() { return new ItemStack(Material.ARROW); }
}
