/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.attribute;

public class AttributeInstance {
    private final double base;

    public AttributeInstance(double base) { this.base = base; }

    public double getValue() { return base; }
}
