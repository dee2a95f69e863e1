/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        // The key is checked as given, while Bukkit lowercases it first, so a key with capitals
        // throws here but not in Bukkit.
        this(plugin.getName().toLowerCase(Locale.ROOT), key, true);
    }

    private NamespacedKey(String namespace, String key, boolean check) {
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key, true);
    }

    /** "namespace:key" or "key" (minecraft); null when it is no valid key. */
    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", -1);
        try {
            if (parts.length == 1) return minecraft(parts[0]);
            if (parts.length == 2) return new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1], true);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
        return null;
    }

    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && other.namespace.equals(namespace) && other.key.equals(key);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, key); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
