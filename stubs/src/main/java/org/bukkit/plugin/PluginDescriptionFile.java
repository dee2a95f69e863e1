/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin.yml: name, version, main, softdepend, commands and the permission defaults. */
public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
        if (yaml == null || !(yaml.get("name") instanceof String) || !(yaml.get("main") instanceof String)) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
    }

    public String getName() { return (String) yaml.get("name"); }
    public String getVersion() { return String.valueOf(yaml.getOrDefault("version", "")); }
    public String getMain() { return (String) yaml.get("main"); }

    /** Each command's name and its attributes (usage, description, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        ((Map<String, Object>) yaml.getOrDefault("commands", Map.of())).forEach((name, attributes) ->
                commands.put(name, attributes instanceof Map ? (Map<String, Object>) attributes : Map.of()));
        return commands;
    }

    /** Each permission node and its default: true, false, op or not op. */
    @SuppressWarnings("unchecked")
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        ((Map<String, Object>) yaml.getOrDefault("permissions", Map.of())).forEach((node, attributes) ->
                defaults.put(node, attributes instanceof Map<?, ?> map
                        ? String.valueOf(map.containsKey("default") ? map.get("default") : "op") : "op"));
        return defaults;
    }
}
