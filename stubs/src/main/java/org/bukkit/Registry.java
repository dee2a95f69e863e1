/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

import java.util.Iterator;
import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.potion.PotionEffectType;

public interface Registry<T extends Keyed> extends Iterable<T> {
    /**
     * Holds only the four attributes this stub defines, whereas Bukkit's registry lists every
     * vanilla attribute.
     */
    Registry<PotionEffectType> EFFECT = of(PotionEffectType.values());
    Registry<Attribute> ATTRIBUTE = of(Attribute.values());

    T get(NamespacedKey key);

    private static <T extends Keyed> Registry<T> of(List<T> entries) {
        return new Registry<>() {
            @Override
            public T get(NamespacedKey key) {
                for (T entry : entries) {
                    if (entry.getKey().equals(key)) return entry;
                }
                return null;
            }

            @Override
            public Iterator<T> iterator() { return entries.iterator(); }
        };
    }
}
