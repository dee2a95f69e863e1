/*
 * Wraps PlaceholderAPI's placeholder parsing in one static call, and its private constructor keeps
 * it from being instantiated.
 */
package net.beltaza.customweapons;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * Resolves PlaceholderAPI placeholders. Kept in its own class so the PlaceholderAPI class is only loaded when this
 * is actually called.
 */
final class PlaceholderBridge {

    private PlaceholderBridge() {
    }

    /** Parses %placeholders% in a text for the player. */
    static String apply(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
