/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class PotionEffectType implements Keyed {
    private static final List<PotionEffectType> ALL = new ArrayList<>();

    public static final PotionEffectType SPEED = of("speed");
    public static final PotionEffectType SLOWNESS = of("slowness");
    public static final PotionEffectType HASTE = of("haste");
    public static final PotionEffectType MINING_FATIGUE = of("mining_fatigue");
    public static final PotionEffectType STRENGTH = of("strength");
    public static final PotionEffectType INSTANT_HEALTH = of("instant_health");
    public static final PotionEffectType JUMP_BOOST = of("jump_boost");
    public static final PotionEffectType NAUSEA = of("nausea");
    public static final PotionEffectType REGENERATION = of("regeneration");
    public static final PotionEffectType RESISTANCE = of("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = of("fire_resistance");
    public static final PotionEffectType WATER_BREATHING = of("water_breathing");
    public static final PotionEffectType INVISIBILITY = of("invisibility");
    public static final PotionEffectType BLINDNESS = of("blindness");
    public static final PotionEffectType NIGHT_VISION = of("night_vision");
    public static final PotionEffectType HUNGER = of("hunger");
    public static final PotionEffectType WEAKNESS = of("weakness");
    public static final PotionEffectType POISON = of("poison");
    public static final PotionEffectType WITHER = of("wither");
    public static final PotionEffectType HEALTH_BOOST = of("health_boost");
    public static final PotionEffectType ABSORPTION = of("absorption");
    public static final PotionEffectType GLOWING = of("glowing");
    public static final PotionEffectType LEVITATION = of("levitation");
    public static final PotionEffectType LUCK = of("luck");
    public static final PotionEffectType UNLUCK = of("unluck");
    public static final PotionEffectType SLOW_FALLING = of("slow_falling");
    public static final PotionEffectType DARKNESS = of("darkness");
    public static final PotionEffectType BAD_OMEN = of("bad_omen");
    public static final PotionEffectType INFESTED = of("infested");
    public static final PotionEffectType OOZING = of("oozing");
    public static final PotionEffectType WEAVING = of("weaving");
    public static final PotionEffectType WIND_CHARGED = of("wind_charged");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) { this.key = key; }

    private static PotionEffectType of(String name) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(name));
        ALL.add(type);
        return type;
    }

    /**
     * Lists only the types declared as constants here, so effects such as instant damage are
     * absent, unlike Bukkit, which lists every registered effect.
     */
    public static List<PotionEffectType> values() { return List.copyOf(ALL); }

    /** The old lookup by upper-case name. */
    @Deprecated
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : ALL) {
            if (type.getName().equalsIgnoreCase(name)) return type;
        }
        return null;
    }

    @Override
    public NamespacedKey getKey() { return key; }

    /**
     * Always the key in upper case, unlike Bukkit, which keeps legacy names for some effects, such
     * as SLOW for slowness. getByName therefore matches those legacy names only in Bukkit.
     */
    public String getName() { return key.getKey().toUpperCase(Locale.ROOT); }

    @Override
    public String toString() { return key.getKey(); }
}
