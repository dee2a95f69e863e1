/*
 * Runs a repeating timer that visits every online player once per period. Each visit keeps frost
 * on frozen players; for a player holding a weapon in the main hand it re-applies the HELD
 * abilities' potion effects on full rounds only. It then puts the cooldown strip built by line()
 * on the action bar. start replaces any running timer and stop cancels it. round counts passes so
 * that full rounds come about once a second whatever the period.
 */
package net.beltaza.customweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.customweapons.lib.platform.Players;
import net.beltaza.customweapons.lib.platform.Scheduler;
import net.beltaza.customweapons.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

/**
 * A repeating pass over the online players: keeps the frost on frozen players, re-applies the held abilities of the
 * weapon in the main hand and shows its cooldowns on the action bar.
 */
final class Hud {

    private final WeaponsPlugin plugin;
    /**
     * Null whenever no timer is running.
     */
    private Scheduler.Task task;
    private int round;
    /** Ticks a held effect lasts: longer than the time between two full rounds. */
    private int hold = 60;

    Hud(WeaponsPlugin plugin) {
        this.plugin = plugin;
    }

    void start(long period) {
        // Cancelling first means a second start never leaves two timers running side by side.
        stop();
        long every = Math.max(5L, period);
        // With every 5, refresh is 4, so each fourth round (20 ticks) is full; with every 30,
        // 20/30 is 0 and the max makes every round full.
        final int refresh = (int) Math.max(1, 20 / every); // re-apply persistent effects about once a second
        hold = (int) Math.max(60, every + 40);
        task = Scheduler.timer(plugin, () -> {
            // Post-increment makes round 0, the first pass, a full one.
            boolean full = round++ % refresh == 0;
            Players.each(plugin, player -> tick(player, full));
        }, every, every);
    }

    void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick(Player player, boolean full) {
        if (!player.isOnline()) return;
        // Done before the weapon check, so a frozen player keeps the frost with nothing in hand.
        if (plugin.freezes().isFrozen(player.getUniqueId())) plugin.freezes().frost(player);

        Weapon weapon = plugin.tags().weapon(player.getInventory().getItemInMainHand());
        if (weapon == null) return;

        // Held effects come before the HUD checks, so they still apply when the HUD is off or
        // muted.
        if (full) held(player, weapon);
        if (!plugin.hudEnabled() || !Text.reich()) return;
        // A recent message keeps the action bar for itself for a while.
        if (plugin.recentlyNoticed(player.getUniqueId())) return;

        String line = line(player, weapon);
        if (!line.isEmpty()) Text.actionBar(player, line);
    }

    /** Applies the potion effects of the weapon's held abilities while it is in the main hand. */
    private void held(Player player, Weapon weapon) {
        for (Ability ability : weapon.on(Ability.Trigger.HELD)) {
            if (!plugin.mayUse(player, weapon, ability)) continue;
            if (plugin.protection().blocked(player, player.getLocation())) continue;
            for (Effect effect : ability.effects) {
                if (effect.type == Effect.Type.POTION && effect.potion != null) {
                    // Short duration, refreshed each pass, so putting the weapon away lets it lapse.
                    player.addPotionEffect(new PotionEffect(effect.potion, hold, Math.max(0, effect.level - 1), true, effect.particles, true));
                }
            }
        }
    }

    /**
     * The cooldown strip for a weapon, or "" when there is nothing worth showing (nothing cooling down and ready
     * abilities not shown).
     */
    String line(Player player, Weapon weapon) {
        long now = System.currentTimeMillis();
        boolean showReady = plugin.hudShowsReady();
        List<String> entries = new ArrayList<>();
        boolean anyCooling = false;
        for (Ability ability : weapon.abilities) {
            if (ability.trigger == Ability.Trigger.HELD) continue; // a held ability has no delay to report
            // Milliseconds still to wait; zero or less counts as ready.
            long left = plugin.cooldowns().left(player.getUniqueId(), ability.key, now);
            // A fresh map per ability, so one ability's time never leaks into the next entry.
            Map<String, String> context = new HashMap<>();
            context.put("ability", ability.name);
            if (left > 0) {
                anyCooling = true;
                context.put("time", plugin.time().formatMillis(left));
                entries.add(plugin.line("hud-cooling", context));
            } else if (showReady) {
                context.put("time", plugin.time().ready());
                entries.add(plugin.line("hud-ready", context));
            }
        }
        // Returns "" when no ability produced an entry, and the caller then skips the action bar.
        if (entries.isEmpty() || !anyCooling && !showReady) return "";
        // Entries are joined with the configured hud-separator text.
        return String.join(plugin.line("hud-separator", Map.of()), entries);
    }
}
