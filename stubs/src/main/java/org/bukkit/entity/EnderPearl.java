/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class EnderPearl extends Projectile {
    public EnderPearl(Location location, ProjectileSource shooter) { super("Ender Pearl", location, shooter); }
}
