/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.attribute;

import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class Attribute implements Keyed {
    public static final Attribute MAX_HEALTH = new Attribute("max_health");
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage");
    public static final Attribute ATTACK_SPEED = new Attribute("attack_speed");
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed");

    private final NamespacedKey key;

    private Attribute(String name) { this.key = NamespacedKey.minecraft(name); }

    /**
     * Lists only these four attributes; Bukkit defines many more.
     */
    public static List<Attribute> values() { return List.of(MAX_HEALTH, ATTACK_DAMAGE, ATTACK_SPEED, MOVEMENT_SPEED); }

    @Override
    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.getKey(); }
}
