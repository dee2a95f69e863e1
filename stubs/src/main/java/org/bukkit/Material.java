/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0), CHEST(64), STONE(64), GRASS_BLOCK(64), OAK_SIGN(16),
    DIAMOND_SWORD(1), IRON_SWORD(1), GOLDEN_SWORD(1), NETHERITE_SWORD(1), WOODEN_SWORD(1), DIAMOND_AXE(1),
    NETHERITE_AXE(1), TRIDENT(1), BOW(1), CROSSBOW(1), ARROW(64), SPECTRAL_ARROW(64), ENDER_PEARL(16),
    BLAZE_ROD(64), STICK(64), PAPER(64), BOOK(64), BARRIER(64), EMERALD(64), GOLD_INGOT(64), NETHER_STAR(64),
    GRAY_STAINED_GLASS_PANE(64), BLACK_STAINED_GLASS_PANE(64), LIME_STAINED_GLASS_PANE(64),
    RED_STAINED_GLASS_PANE(64);

    private final int maxStack;

    Material(int maxStack) { this.maxStack = maxStack; }

    public int getMaxStackSize() { return maxStack; }

    public boolean isAir() { return this == AIR; }

    public boolean isItem() { return this != AIR; }

    /** Blocks with their own right click: here the chest and the sign. */
    public boolean isInteractable() { return this == CHEST || this == OAK_SIGN; }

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
