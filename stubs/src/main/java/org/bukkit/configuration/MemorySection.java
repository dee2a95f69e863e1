/* Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection) on SnakeYAML: only what SKCustomWeapons calls. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section whose values live in an ordered map; child sections are MemorySections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final String fullPath;

    /** Creates a root section. */
    protected MemorySection() {
        this.fullPath = "";
    }

    /** Creates the child {@code path} of {@code parent}. */
    protected MemorySection(ConfigurationSection parent, String path) {
        String base = parent.getCurrentPath();
        this.fullPath = base.isEmpty() ? path : base + "." + path;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(keys, "", deep);
        return keys;
    }

    private void collectKeys(Set<String> out, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection s) {
                s.collectKeys(out, prefix + e.getKey() + ".", true);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.lastIndexOf('.');
        MemorySection s = dot < 0 ? this : walk(path.substring(0, dot), false);
        Object val = s == null ? null : s.map.get(path.substring(dot + 1));
        return val == null ? def : val;
    }

    /** The section at {@code path}, creating missing (or replacing non-section) parts when asked. */
    private MemorySection walk(String path, boolean create) {
        MemorySection s = this;
        for (String key : path.split("\\.", -1)) {
            Object val = s.map.get(key);
            if (val instanceof MemorySection child) {
                s = child;
            } else if (create) {
                MemorySection child = new MemorySection(s, key);
                s.map.put(key, child);
                s = child;
            } else {
                return null;
            }
        }
        return s;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        String key = path.substring(dot + 1);
        MemorySection s = dot < 0 ? this : walk(path.substring(0, dot), value != null);
        if (s == null) {
            return;
        } else if (value == null) {
            s.map.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            MemorySection child = new MemorySection(s, key);
            s.map.put(key, child);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                child.set(String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            s.map.put(key, value);
        }
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        // Sections, lists and maps give the default here, whereas Bukkit's getString returns
        // toString() of any non-null value.
        Object val = get(path);
        return val == null || val instanceof ConfigurationSection || val instanceof Collection || val instanceof Map
                ? def : val.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) {
                // Also takes sections and returns copies with sections turned into maps, whereas
                // Bukkit skips anything that is not a Map and returns the list's maps themselves.
                if (o instanceof Map<?, ?> || o instanceof MemorySection) {
                    out.add((Map<?, ?>) toPlain(o));
                }
            }
        }
        return out;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    /** A value with its sections (also inside maps and lists) turned into ordered maps, for dumping. */
    protected static Object toPlain(Object o) {
        if (o instanceof MemorySection s) {
            Map<String, Object> out = new LinkedHashMap<>();
            s.map.forEach((k, v) -> out.put(k, toPlain(v)));
            return out;
        } else if (o instanceof Map<?, ?> m) {
            Map<Object, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(k, toPlain(v)));
            return out;
        } else if (o instanceof List<?> l) {
            List<Object> out = new ArrayList<>(l.size());
            l.forEach(e -> out.add(toPlain(e)));
            return out;
        }
        return o;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
