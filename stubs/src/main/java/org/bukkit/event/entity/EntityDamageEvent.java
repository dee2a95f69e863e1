/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityDamageEvent extends CancellableEvent {
    public enum DamageCause {
        ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, FALL, LIGHTNING, MAGIC, CUSTOM, FIRE_TICK, FREEZE
    }

    private final Entity entity;
    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }

    /** No armour here, so the final damage is the damage. */
    public double getFinalDamage() { return damage; }
}
