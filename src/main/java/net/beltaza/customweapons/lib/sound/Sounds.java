/*
 * Plays the sounds a config section names by key. Each value is written as
 * "<sound> [volume] [pitch]", for example "entity.experience_orb.pickup 0.8 1.2"; volume and
 * pitch default to 1, and a part that is no number counts as 1 too. A missing or blank key, or
 * no section at all, plays nothing.
 */
package net.beltaza.customweapons.lib.sound;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The sounds of a config section, played to single players.
 */
public final class Sounds {

    /** May be null: then every key is missing. */
    private final ConfigurationSection section;

    public Sounds(ConfigurationSection section) {
        this.section = section;
    }

    /** Plays the sound under the key to the player, at the player. */
    public void play(Player player, String key) {
        String spec = section == null ? null : section.getString(key);
        if (spec == null || spec.isBlank()) {
            return;
        }
        String[] parts = spec.trim().split("\\s+");
        player.playSound(player.getLocation(), parts[0], number(parts, 1), number(parts, 2));
    }

    private static float number(String[] parts, int index) {
        try {
            return index < parts.length ? Float.parseFloat(parts[index]) : 1f;
        } catch (NumberFormatException typo) {
            return 1f;
        }
    }
}
