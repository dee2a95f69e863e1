/* Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion.PlaceholderExpansion): only what SKCustomWeapons calls. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value for %identifier_params%, or null when this expansion does not know it. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Registers this expansion; false when its identifier is already taken. */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
