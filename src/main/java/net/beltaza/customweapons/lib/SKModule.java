/*
 * The base every SK plug-in's main class extends. It adds the two things a plug-in asks about
 * itself: how to switch itself off after a failed start, and whether a command from plugin.yml
 * really ended up with it rather than with another plug-in of the same command name.
 */
package net.beltaza.customweapons.lib;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A {@link JavaPlugin} with the small self-service calls the SK plug-ins share.
 */
public abstract class SKModule extends JavaPlugin {

    /** Disables this plug-in through the plugin manager. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }

    /** Whether the command belongs to this plug-in. */
    protected boolean owns(PluginCommand command) {
        return command.getPlugin() == this;
    }
}
