/*
 * Routes Bukkit events to weapon abilities. Right clicks on air, blocks or entities choose one
 * ability through clickAbility and fire it through the engine, with a per-player click debounce.
 * Bow shots and arrow launches write the weapon id onto the projectile so a later damage event can
 * find the weapon. Damage events record the last hit and fire hit abilities for the attacker and
 * hurt abilities for a struck player. Deaths schedule kill abilities through runAt. The listener
 * also cancels fall damage the engine protects, refreshes outdated weapon items on slot change or
 * join, and clears per-player state on quit.
 */
package net.beltaza.customweapons;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.AbstractVillager;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Routes player events to the abilities of the weapons involved, firing them
 * through {@link AbilityEngine}.
 */
final class WeaponListener implements Listener {

    /** Minimum gap between two clicks that fire abilities. */
    private static final long DEBOUNCE_MILLIS = 150L;

    /**
     * Source of the tag reader, the ability engine and the weapon catalog used by every handler.
     */
    private final WeaponsPlugin plugin;

    /** Marks a projectile with the id of the weapon that fired it. */
    private final NamespacedKey projectileKey;
    /**
     * Last time a click fired or tried to fire an ability, per player; entries are removed in
     * onQuit.
     */
    private final Map<UUID, Long> lastClick = new ConcurrentHashMap<>();

    WeaponListener(WeaponsPlugin plugin) {
        this.plugin = plugin;
        this.projectileKey = new NamespacedKey(plugin, "projectile-weapon");
    }

    /**
     * ignoreCancelled is not set, so this still runs for interact events that earlier handlers
     * have already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // Bukkit fires one interact event per hand; keeping only the main hand stops a single
        // click from firing twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        final Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        final Block clicked = event.getClickedBlock();
        // Leave interactive blocks alone unless the player is sneaking.
        if (action == Action.RIGHT_CLICK_BLOCK && clicked != null
                && clicked.getType().isInteractable() && !event.getPlayer().isSneaking()) {
            return;
        }

        final Player player = event.getPlayer();
        final Weapon weapon = plugin.tags().weapon(player.getInventory().getItemInMainHand());
        if (weapon == null) {
            return;
        }
        // The sneak state here is the same one the block check above uses, so a sneaking click on
        // a chest reaches the shift ability.
        final Ability ability = clickAbility(weapon, player.isSneaking());
        if (ability == null) {
            return;
        }

        // Denied even when debounced, so the item's own use never goes through.
        event.setUseItemInHand(Event.Result.DENY);
        // Checked only after the deny, so a click inside the debounce window still blocks the
        // vanilla item use.
        if (debounced(player)) {
            return;
        }
        // A plain click has no target and no damage, so both are passed as null and 0.0.
        plugin.engine().fire(player, weapon, ability, null, 0.0);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // Villagers and armor stands keep their own right-click.
        if (!(event.getRightClicked() instanceof LivingEntity target)
                || event.getRightClicked() instanceof AbstractVillager
                || event.getRightClicked() instanceof ArmorStand) {
            return;
        }
        final Player player = event.getPlayer();
        final Weapon weapon = plugin.tags().weapon(player.getInventory().getItemInMainHand());
        if (weapon == null) {
            return;
        }
        // Unlike onInteract, the event is never denied here, so the entity's own interaction still
        // happens.
        final Ability ability = clickAbility(weapon, player.isSneaking());
        if (ability == null || debounced(player)) {
            return;
        }
        // Only a look or target ability is aimed at the clicked entity; anything else
        // fires without a target.
        final LivingEntity aim = ability.aim == Ability.Aim.LOOK || ability.aim == Ability.Aim.TARGET ? target : null;
        plugin.engine().fire(player, weapon, ability, aim, 0.0);
    }

    /** Picks the ability a right click fires, preferring the sneak one while sneaking. */
    static Ability clickAbility(Weapon weapon, boolean sneaking) {
        // For a weapon with both triggers: sneaking picks the first shift ability, and standing
        // picks the first plain one.
        final List<Ability> shift = weapon.on(Ability.Trigger.SHIFT_RIGHT_CLICK);
        final List<Ability> click = weapon.on(Ability.Trigger.RIGHT_CLICK);
        if (sneaking && !shift.isEmpty()) {
            return shift.get(0);
        }
        if (!click.isEmpty()) {
            return click.get(0);
        }
        // A weapon with only a sneak ability still answers to a plain click.
        return shift.isEmpty() ? null : shift.get(0);
    }

    /**
     * Every call stores the new time, even a rejected one; clicks at 0, 100 and 200 ms fire only
     * at 0, because each later click is under 150 ms from the one before it.
     */
    private boolean debounced(Player player) {
        final long now = System.currentTimeMillis();
        final Long previous = lastClick.put(player.getUniqueId(), now);
        return previous != null && now - previous < DEBOUNCE_MILLIS;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        // Only player shots with a known bow are tagged; a mob's shot or a missing bow item leaves
        // the projectile untagged.
        if (!(event.getEntity() instanceof Player) || event.getBow() == null) {
            return;
        }
        // null unless the bow item carries a weapon stamp, so ordinary bows leave their arrows
        // untagged.
        final String id = plugin.tags().id(event.getBow());
        if (id != null) {
            event.getProjectile().getPersistentDataContainer()
                    .set(projectileKey, PersistentDataType.STRING, id);
        }
    }

    /** Tags arrows launched by players with the weapon id of their item. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLaunch(ProjectileLaunchEvent event) {
        // Covers arrows that are not shot from a bow event; the same key is used, so onHit reads
        // both paths alike.
        if (!(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.getShooter() instanceof Player)) {
            return;
        }
        try {
            final String id = plugin.tags().id(arrow.getItem());
            if (id != null) {
                arrow.getPersistentDataContainer().set(projectileKey, PersistentDataType.STRING, id);
            }
        } catch (RuntimeException ignored) {
            // An arrow whose item cannot be read stays untagged.
        }
    }

    /**
     * Runs at MONITOR and skips cancelled events, so it reacts only to hits that actually stand
     * after the other handlers.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // The engine damages through the API; those hits must get neither on-hit
        // abilities nor a last-hit credit.
        if (Protection.PROBING.get() || AbilityEngine.ABILITY_DAMAGE.get()) {
            return;
        }
        if (event.getEntity() instanceof LivingEntity victim) {
            Player attacker = null;
            Weapon weapon = null;
            Entity damager = event.getDamager();
            if (damager instanceof Player player) {
                attacker = player;
                // Only a direct melee hit counts as a weapon hit; a sweep or any other cause still
                // records the attacker but fires no hit abilities.
                if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                    weapon = plugin.tags().weapon(player.getInventory().getItemInMainHand());
                }
            } else if (damager instanceof Projectile projectile
                    && projectile.getShooter() instanceof Player player) {
                attacker = player;
                // Looked up by id in the current catalog.
                final String id = projectile.getPersistentDataContainer()
                        .get(projectileKey, PersistentDataType.STRING);
                // The weapon is resolved from the catalog at hit time, not at launch, so an arrow
                // picks up any catalog change made while it was in flight.
                weapon = id == null ? null : plugin.weapon(id);
            }

            // Self-damage, such as a player hit by their own arrow, records no hit and fires
            // nothing.
            if (attacker != null && !attacker.equals(victim)) {
                // Remembered for every hit, weapon or not.
                plugin.engine().rememberHit(attacker, victim);
                if (weapon != null) {
                    for (Ability ability : weapon.on(Ability.Trigger.HIT)) {
                        // Each hit ability receives the final damage after all modifiers, once per
                        // matching ability.
                        plugin.engine().fire(attacker, weapon, ability, victim, event.getFinalDamage());
                    }
                }
            }

            // A struck player's held weapon answers with its hurt abilities.
            if (victim instanceof Player guarded) {
                // The source is the living damager itself, or the living shooter of a projectile;
                // any other damager leaves it null and no hurt ability fires.
                final LivingEntity source = damager instanceof LivingEntity living ? living
                        : damager instanceof Projectile projectile
                        && projectile.getShooter() instanceof LivingEntity shooter ? shooter : null;
                // Any living attacker counts, not only players, so a mob's hit also triggers the
                // victim's hurt abilities.
                if (source != null && !source.equals(guarded)) {
                    final Weapon own = plugin.tags().weapon(guarded.getInventory().getItemInMainHand());
                    if (own != null) {
                        for (Ability ability : own.on(Ability.Trigger.HURT)) {
                            plugin.engine().fire(guarded, own, ability, source, event.getFinalDamage());
                        }
                    }
                }
            }
        }
    }

    /** Fires the kill abilities of the killer's held weapon. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        final LivingEntity victim = event.getEntity();
        // getKiller is only set when a player is credited with the kill, so deaths from other
        // causes fire nothing.
        final Player killer = victim.getKiller();
        if (killer != null) {
            kill(killer, victim);
        }
    }

    /** Fires the held weapon's kill abilities, unless the player killed themself. */
    void kill(Player player, LivingEntity victim) {
        if (player.equals(victim)) {
            return;
        }
        // Run later through the engine, so the online state and the held item are read again when
        // the task runs rather than at the moment of death.
        plugin.engine().runAt(player, () -> {
            if (!player.isOnline()) {
                return;
            }
            final Weapon weapon = plugin.tags().weapon(player.getInventory().getItemInMainHand());
            if (weapon == null) {
                return;
            }
            for (Ability ability : weapon.on(Ability.Trigger.KILL)) {
                plugin.engine().fire(player, weapon, ability, victim, 0.0);
            }
        });
    }

    /** Cancels fall damage for entities the engine protects; every other fall stands. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFall(EntityDamageEvent event) {
        // Only FALL damage is considered, and only for UUIDs the engine reports as protected; all
        // other damage passes unchanged.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && plugin.engine().fallProtected(event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /** Refreshes an outdated weapon item when its slot is selected. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHeld(PlayerItemHeldEvent event) {
        // All item refreshing is switched off unless the plugin reports refreshItems as enabled.
        if (!plugin.refreshItems()) {
            return;
        }
        final Player player = event.getPlayer();
        final int newSlot = event.getNewSlot();
        // Read by the new slot index, since the held slot may not have changed yet when this event
        // fires.
        final ItemStack item = player.getInventory().getItem(newSlot);
        final Weapon weapon = plugin.tags().weapon(item);
        // refresh returns true only when it changed the item, and only then is the item written
        // back into the slot.
        if (weapon != null && plugin.tags().refresh(item, weapon)) {
            player.getInventory().setItem(newSlot, item);
        }
    }

    /** Refreshes the weapon items a player carries on joining. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        if (plugin.refreshItems()) {
            plugin.refreshInventory(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        final UUID id = event.getPlayer().getUniqueId();
        // Drops the click time, the engine's state and the plugin's notices for this player, so
        // none of them outlive the session.
        lastClick.remove(id);
        plugin.engine().forget(id);
        plugin.forgetNotices(id);
    }
}
