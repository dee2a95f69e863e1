/*
 * The base every SK plugin's main class extends. It adds the two things a plugin asks about
 * itself: how to switch itself off after a failed start, and whether a command from plugin.yml
 * really ended up with it rather than with another plugin of the same command name.
 */
package net.beltaza.customweapons.lib;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A {@link JavaPlugin} with the small self-service calls the SK plugins share.
 */
public abstract class SKModule extends JavaPlugin {

    /** Disables this plugin through the plugin manager. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }

    /** Whether the command belongs to this plugin. */
    protected boolean owns(PluginCommand command) {
        return command.getPlugin() == this;
    }
}
