/* Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationSection): only what SKCustomWeapons calls. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of a configuration; paths use '.' as separator. */
public interface ConfigurationSection {
    /** Direct child keys, or all paths below this section when deep. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets a value; null removes it, a Map becomes a section. */
    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    List<Map<?, ?>> getMapList(String path);

    boolean isList(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    /** The full path of this section ("" for the root). */
    String getCurrentPath();
}
