/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private JavaPluginLoader() { }

    /** Makes the plug-in's main class from the loader, handing it its description, jar (or null) and data folder. */
    public static synchronized JavaPlugin load(PluginDescriptionFile description, ClassLoader loader, File jar,
            File dataFolder) throws ReflectiveOperationException {
        JavaPlugin.pending = new Object[] {description, jar, dataFolder};
        try {
            return (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
        } finally {
            JavaPlugin.pending = null;
        }
    }
}
