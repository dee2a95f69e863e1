/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

public enum Particle {
    FLAME, SNOWFLAKE, HEART, CRIT, ENCHANTED_HIT, CLOUD, SMOKE, END_ROD, SWEEP_ATTACK, ELECTRIC_SPARK, WITCH,
    SOUL_FIRE_FLAME, DAMAGE_INDICATOR, DUST(DustOptions.class);

    private final Class<?> dataType;

    Particle() { this(Void.class); }

    Particle(Class<?> dataType) { this.dataType = dataType; }

    public Class<?> getDataType() { return dataType; }

    /** The data DUST needs. */
    public static class DustOptions { }
}
