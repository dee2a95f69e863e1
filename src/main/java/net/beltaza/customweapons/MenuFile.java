/*
 * Loads a menu YAML once, at construction. The layout goes through MenuConfig, and the slots
 * holding the content symbol become a fixed, unmodifiable list of weapon slots. The YAML stays
 * held so other string lists can be read later through lines().
 */
package net.beltaza.customweapons;

import java.util.List;

import net.beltaza.customweapons.lib.config.ConfigFile;
import net.beltaza.customweapons.lib.gui.MenuConfig;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A menu file: its layout, and the slots of the layout marked with the content symbol, where the weapons go.
 * Warns when the layout has no such slots.
 */
public final class MenuFile {

    private final MenuConfig config;
    private final List<Integer> contentSlots;
    private final YamlConfiguration yaml;

    /** Loads the menu from the file of the given name. */
    public MenuFile(Plugin plugin, String yamlName) {
        ConfigFile file = new ConfigFile(plugin, yamlName);
        this.yaml = file.load(true, "items").yaml();
        this.config = MenuConfig.load(this.yaml, "menu.layout", plugin.getLogger());
        String symbol = this.yaml.getString("menu.content-symbol", "#");
        // Only the first character counts, so "##" gives '#', and a missing or empty setting falls
        // back to '#'.
        char marker = symbol == null || symbol.isEmpty() ? '#' : symbol.charAt(0);
        // Copied into an unmodifiable list, so callers of contentSlots cannot change it.
        this.contentSlots = List.copyOf(this.config.layout().slotsOf(marker));
        if (this.contentSlots.isEmpty()) {
            plugin.getLogger().warning(yamlName + ": the layout has no '" + marker + "' slots, so the menu shows no weapons. "
                    + "Put the content symbol into menu.layout.");
        }
    }

    public MenuConfig config() {
        return this.config;
    }

    /** The slots the menu fills with weapons. */
    public List<Integer> contentSlots() {
        return this.contentSlots;
    }

    /** The string list at a path, for menu texts that are not part of the layout. */
    List<String> lines(String path) {
        // A missing path yields an empty list, as Bukkit's getStringList does.
        return this.yaml.getStringList(path);
    }
}
