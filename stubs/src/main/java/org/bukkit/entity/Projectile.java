/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    protected Projectile(String name, Location location, ProjectileSource shooter) {
        super(name, UUID.randomUUID(), location, 0.25);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
