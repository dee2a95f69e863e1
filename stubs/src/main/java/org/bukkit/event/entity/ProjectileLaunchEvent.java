/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.CancellableEvent;

public class ProjectileLaunchEvent extends CancellableEvent {
    private final Projectile projectile;

    public ProjectileLaunchEvent(Entity what) { this.projectile = (Projectile) what; }

    public Projectile getEntity() { return projectile; }
}
