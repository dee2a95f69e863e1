/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in's main class; the loader hands it its description, jar and data folder as it is made. */
public abstract class JavaPlugin implements Plugin {
    /** Set by the loader for the one constructor call that takes it, as Bukkit's class loader does. */
    static Object[] pending;

    private final PluginDescriptionFile description;
    private final File jar;
    private final File dataFolder;
    private final Logger logger;
    private boolean enabled;

    protected JavaPlugin() {
        if (pending == null) throw new IllegalStateException("JavaPlugin requires the plug-in loader");
        description = (PluginDescriptionFile) pending[0];
        jar = (File) pending[1];
        dataFolder = (File) pending[2];
        pending = null;
        logger = Logger.getLogger(description.getName() + "#" + System.identityHashCode(this));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    Bukkit.getServer().print("[" + record.getLevel() + "] [" + description.getName() + "] "
                            + record.getMessage());
                }
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        logger.setLevel(Level.INFO);
    }

    @Override
    public final String getName() { return description.getName(); }

    @Override
    public final PluginDescriptionFile getDescription() { return description; }

    @Override
    public final File getDataFolder() { return dataFolder; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public final Server getServer() { return Bukkit.getServer(); }

    @Override
    public final boolean isEnabled() { return enabled; }

    /** Runs onEnable or onDisable as the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /** A file from the plug-in's jar, or from the class path for a plug-in without one; null when absent. */
    @Override
    public InputStream getResource(String filename) {
        if (jar == null) return getClass().getClassLoader().getResourceAsStream(filename);
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry(filename);
            if (entry == null) return null;
            try (InputStream in = file.getInputStream(entry)) {
                return new ByteArrayInputStream(in.readAllBytes());
            }
        } catch (IOException unreadable) {
            return null;
        }
    }

    /** This plug-in's command of that name, from its plugin.yml. */
    public PluginCommand getCommand(String name) {
        String label = name.toLowerCase(java.util.Locale.ROOT);
        PluginCommand command = getServer().getPluginCommand(label);
        if (command == null || command.getPlugin() != this) {
            command = getServer().getPluginCommand(getName().toLowerCase(java.util.Locale.ROOT) + ":" + label);
        }
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public void onLoad() { }

    @Override
    public void onEnable() { }

    @Override
    public void onDisable() { }

    /** The plug-in whose main class shares the class loader and the package of the class. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            Class<?> main = plugin.getClass();
            if (main.getClassLoader() == clazz.getClassLoader()
                    && clazz.getName().startsWith(main.getPackageName() + ".")) {
                return (JavaPlugin) plugin;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
    }

    @Override
    public String toString() { return getName() + " v" + description.getVersion(); }
}
