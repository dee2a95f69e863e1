/*
 * Keeps, per entity, until when it is frozen and how. A frozen player's moves that change
 * position are cancelled, while looking around stays free, and the player's ender pearls are
 * cancelled when the freeze says so. A frozen mob fires no move events, so it is held by a strong
 * slowness for the time instead. frost, called by the HUD pass, keeps the frost overlay on a
 * player just under full freezing, so the overlay never hurts. Expired entries are dropped
 * lazily: when read, and all at once whenever a new freeze is added.
 */
package net.beltaza.customweapons;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Who is frozen, until when, and what the freeze blocks.
 */
final class Freezes implements Listener {

    /** Slowness level 10: far past the point where a mob can no longer walk. */
    private static final int HOLD = 9;

    /** One freeze; until is in epoch milliseconds. */
    private record Freeze(long until, boolean blockPearls, boolean frostOverlay) { }

    private final Map<UUID, Freeze> frozen = new ConcurrentHashMap<>();

    /** Takes the plugin like the other helpers; nothing here needs it yet. */
    Freezes(WeaponsPlugin plugin) {
    }

    /** Freezes the entity for the time; a newer freeze replaces an older one. */
    void freeze(LivingEntity target, double seconds, boolean blockPearls, boolean frostOverlay) {
        long now = System.currentTimeMillis();
        frozen.values().removeIf(freeze -> freeze.until() <= now);
        frozen.put(target.getUniqueId(), new Freeze(now + (long) (seconds * 1000), blockPearls, frostOverlay));
        if (target instanceof Player player) {
            frost(player);
        } else {
            // Twenty ticks per second, at least one tick.
            int ticks = (int) Math.max(1L, Math.round(seconds * 20.0));
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, HOLD, false, false, false));
        }
    }

    boolean isFrozen(UUID id) {
        return current(id) != null;
    }

    /** Milliseconds of the freeze still to run, or 0. */
    long left(UUID id) {
        Freeze freeze = current(id);
        return freeze == null ? 0 : Math.max(0, freeze.until() - System.currentTimeMillis());
    }

    /** Keeps the frost overlay on a frozen player whose freeze asked for it. */
    void frost(Player player) {
        Freeze freeze = current(player.getUniqueId());
        if (freeze != null && freeze.frostOverlay()) {
            // One tick short of fully frozen, which is where freezing damage would start.
            player.setFreezeTicks(player.getMaxFreezeTicks() - 1);
        }
    }

    /** The running freeze, or null; an expired one is dropped here. */
    private Freeze current(UUID id) {
        Freeze freeze = frozen.get(id);
        if (freeze != null && freeze.until() <= System.currentTimeMillis()) {
            // Only removes the entry that was read, so a freeze renewed in between stays.
            frozen.remove(id, freeze);
            return null;
        }
        return freeze;
    }

    /** Cancels moves that change position; turning the head stays allowed. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null || from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ()) {
            return;
        }
        if (isFrozen(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /** Cancels the ender pearls of a freeze that blocks them. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPearl(ProjectileLaunchEvent event) {
        if (event.getEntity() instanceof EnderPearl pearl && pearl.getShooter() instanceof LivingEntity shooter) {
            Freeze freeze = current(shooter.getUniqueId());
            if (freeze != null && freeze.blockPearls()) {
                event.setCancelled(true);
            }
        }
    }
}
