/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    File getDataFolder();

    InputStream getResource(String filename);

    Logger getLogger();

    Server getServer();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
