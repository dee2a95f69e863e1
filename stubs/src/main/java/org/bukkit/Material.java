/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0), CHEST(64), STONE(64), DIAMOND_SWORD(1), NETHERITE_SWORD(1), NETHERITE_AXE(1), BOW(1), CROSSBOW(1),
    ARROW(64), BLAZE_ROD(64), STICK(64), BARRIER(64), GRAY_STAINED_GLASS_PANE(64), BLACK_STAINED_GLASS_PANE(64);

    private final int maxStack;

    Material(int maxStack) { this.maxStack = maxStack; }

    public int getMaxStackSize() { return maxStack; }

    public boolean isAir() { return this == AIR; }

    public boolean isItem() { return this != AIR; }

    /** Blocks with their own right click: here the chest. */
    public boolean isInteractable() { return this == CHEST; }

    /** By name, with or without "minecraft:", any case, spaces as underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
