/*
 * The last step of a successful start: one log line saying the plugin is enabled, with its
 * version from plugin.yml.
 */
package net.beltaza.customweapons.lib.platform;

import org.bukkit.plugin.Plugin;

/**
 * Announces a finished start.
 */
public final class Startup {

    private Startup() {
    }

    /** Logs that the plugin is enabled, with its version. */
    public static void melde(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " " + plugin.getDescription().getVersion() + " enabled.");
    }
}
