/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.inventory;

public final class EquipmentSlotGroup {
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand");

    private final String name;

    private EquipmentSlotGroup(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
