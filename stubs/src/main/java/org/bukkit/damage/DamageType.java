/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.damage;

public final class DamageType {
    public static final DamageType PLAYER_ATTACK = new DamageType("player_attack");
    public static final DamageType MOB_ATTACK = new DamageType("mob_attack");
    public static final DamageType ARROW = new DamageType("arrow");

    private final String name;

    private DamageType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
