/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.util;

import org.bukkit.entity.Entity;

public class RayTraceResult {
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Entity hitEntity) {
        this.hitEntity = hitEntity;
    }

    public Entity getHitEntity() { return hitEntity; }
}
