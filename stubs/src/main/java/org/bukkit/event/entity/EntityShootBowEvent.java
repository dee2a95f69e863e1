/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends CancellableEvent {
    private final LivingEntity shooter;
    private final ItemStack bow;
    private final Entity projectile;

    /**
     * The consumable, hand, force and consumeItem are dropped here, though Bukkit keeps them for
     * its getters.
     */
    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, ItemStack consumable, Entity projectile,
            org.bukkit.inventory.EquipmentSlot hand, float force, boolean consumeItem) {
        this.shooter = shooter;
        this.bow = bow;
        this.projectile = projectile;
    }

    public LivingEntity getEntity() { return shooter; }
    public ItemStack getBow() { return bow; }
    public Entity getProjectile() { return projectile; }
}
