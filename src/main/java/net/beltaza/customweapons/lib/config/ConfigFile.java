/*
 * One YAML file in a plugin's data folder. load reads it afresh into a new YamlConfiguration and
 * publishes it in one reference swap. With defaults on, a missing file is first written from the
 * jar's copy, and every key the jar's copy has but the file lacks is added in memory only, so the
 * file on disk stays as the owner wrote it. Keys under the owner's sections are never added. A
 * file that cannot be read is logged and counts as empty; nothing is thrown.
 */
package net.beltaza.customweapons.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A config file of a plugin, read from {@code plugins/<name>/<file>}, with the jar's copy as
 * its defaults.
 */
public final class ConfigFile {

    /** The file holding the {@code language} setting. */
    private static final String SETTINGS = "settings.yml";

    /** Keyed by [plugin, file name]; a plugin is compared by identity. */
    private static final Map<List<Object>, ConfigFile> SHARED = new ConcurrentHashMap<>();

    private final Plugin plugin;
    private final String fileName;
    /** Replaced whole by load, never edited in place. */
    private volatile YamlConfiguration yaml = new YamlConfiguration();

    public ConfigFile(Plugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
    }

    /** The one instance of this file for the plugin. */
    public static ConfigFile shared(Plugin plugin, String fileName) {
        return SHARED.computeIfAbsent(List.of(plugin, fileName), key -> new ConfigFile(plugin, fileName));
    }

    /** The {@code language} of settings.yml, upper-cased; EN when unset. */
    public static String language(Plugin plugin) {
        String language = new ConfigFile(plugin, SETTINGS).load(false).yaml().getString("language", "EN");
        return language == null || language.isBlank() ? "EN" : language.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Reads the file.
     *
     * @param defaults     write the jar's copy when the file is missing, and add the jar's keys
     *                     the file lacks (in memory only)
     * @param ownSections  sections whose keys are never added: they belong to the owner once written
     * @return this file
     */
    public ConfigFile load(boolean defaults, String... ownSections) {
        File file = new File(plugin.getDataFolder(), fileName);
        if (defaults && !file.isFile()) {
            create(file);
        }
        YamlConfiguration read = new YamlConfiguration();
        if (file.isFile()) {
            try {
                read.load(file);
            } catch (IOException | InvalidConfigurationException broken) {
                // A fresh configuration stays empty when loading fails, so only defaults remain.
                plugin.getLogger().warning("Could not read " + fileName + " - its values are not used: "
                        + broken.getMessage());
            }
        }
        if (defaults) {
            addMissing(read, ownSections);
        }
        yaml = read;
        return this;
    }

    /** Writes the jar's copy; a jar without one leaves the file missing. */
    private void create(File file) {
        try (InputStream source = plugin.getResource(fileName)) {
            if (source == null) {
                return;
            }
            file.getParentFile().mkdirs();
            Files.copy(source, file.toPath());
        } catch (IOException e) {
            plugin.getLogger().warning("Could not create " + fileName + ": " + e);
        }
    }

    /** Adds each value of the jar's copy that the file lacks, outside the owner's sections. */
    private void addMissing(YamlConfiguration read, String... ownSections) {
        try (InputStream source = plugin.getResource(fileName)) {
            if (source == null) {
                return;
            }
            YamlConfiguration shipped = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(source, StandardCharsets.UTF_8));
            keys:
            for (String key : shipped.getKeys(true)) {
                // Sections come along with their values, so only values are copied.
                if (shipped.isConfigurationSection(key) || read.contains(key)) {
                    continue;
                }
                for (String own : ownSections) {
                    if (key.equals(own) || key.startsWith(own + ".")) {
                        continue keys;
                    }
                }
                read.set(key, shipped.get(key));
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read the defaults of " + fileName + ": " + e);
        }
    }

    /** The configuration as last loaded. */
    public YamlConfiguration yaml() {
        return yaml;
    }

    /** The file's path inside the data folder. */
    public String realPath() {
        return fileName;
    }
}
