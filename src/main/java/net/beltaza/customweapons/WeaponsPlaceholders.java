/*
 * Answers PlaceholderAPI requests under the skcustomweapons identifier for the weapon count,
 * per-ability cooldowns, freeze state and the held weapon. Requests are lowercased and answered in
 * stages. The weapon count needs no player, cooldown and freeze values need only the player's id,
 * and held-weapon values need an online player. Requests that are unknown or cannot be answered
 * give an empty string.
 */
package net.beltaza.customweapons;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

final class WeaponsPlaceholders extends PlaceholderExpansion {

    private final WeaponsPlugin plugin;

    private WeaponsPlaceholders(WeaponsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The constructor is private, so instances come only from this call, which returns
     * PlaceholderAPI's register result.
     */
    static boolean register(WeaponsPlugin plugin) {
        return new WeaponsPlaceholders(plugin).register();
    }

    @Override
    public String getIdentifier() {
        return "skcustomweapons";
    }

    @Override
    public String getAuthor() {
        return "Acme Forge";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered across PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        String key = params.toLowerCase(Locale.ROOT);
        if (key.equals("weapons")) {
            return String.valueOf(plugin.weapons().size());
        }
        if (player == null) return "";
        long now = System.currentTimeMillis();
        if (key.startsWith("cooldown_text_") || key.startsWith("cooldown_")) {
            // cooldown_text_ is tested separately because it also starts with cooldown_. The
            // remaining suffix names weapon and ability: cooldown_text_sword_dash looks up ability
            // dash of weapon sword.
            boolean text = key.startsWith("cooldown_text_");
            Ability ability = find(key.substring(text ? "cooldown_text_".length() : "cooldown_".length()));
            if (ability == null) return "";
            long left = plugin.cooldowns().left(player.getUniqueId(), ability.key, now);
            // The text form shows the formatted time, or the ready text once nothing is left. The
            // number form rounds up, so 1001 ms left gives 2.
            if (text) return left > 0 ? plugin.time().formatMillis(left) : plugin.time().ready();
            // round up to whole seconds
            return String.valueOf((left + 999) / 1000);
        }
        if (key.equals("frozen")) {
            return String.valueOf(plugin.freezes().isFrozen(player.getUniqueId()));
        }
        if (key.equals("frozen_seconds")) {
            // Same round-up as the cooldown number: 1 ms left reports 1 second, and 0 reports 0.
            return String.valueOf((plugin.freezes().left(player.getUniqueId()) + 999) / 1000);
        }
        // Held-weapon placeholders need an online player so the main hand can be read.
        if (!(player instanceof Player online)) return "";
        Weapon held = plugin.tags().weapon(online.getInventory().getItemInMainHand());
        return switch (key) {
            case "held" -> held == null ? "" : held.id;
            case "held_name" -> held == null ? "" : plugin.plainName(held);
            // ready is true only when a weapon is held and none of its abilities has time left. A
            // held weapon with no abilities counts as ready.
            case "ready" -> {
                if (held == null) yield "false";
                for (Ability ability : held.abilities) {
                    if (plugin.cooldowns().left(online.getUniqueId(), ability.key, now) > 0) yield "false";
                }
                yield "true";
            }
            default -> "";
        };
    }

    /**
     * Tries every weapon whose id followed by an underscore starts the suffix, in plugin.weapons()
     * order. It returns the first one that has the remaining text as an ability, so a shorter id
     * that matches the prefix but lacks the ability does not block a later one.
     */
    private Ability find(String suffix) {
        for (Weapon weapon : plugin.weapons()) {
            if (!suffix.startsWith(weapon.id + "_")) continue;
            Ability ability = weapon.ability(suffix.substring(weapon.id.length() + 1));
            if (ability != null) return ability;
        }
        return null;
    }
}
