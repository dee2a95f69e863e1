/*
 * Closes menus across the server, for example before a reload replaces the data they show or
 * when the plugin shuts down. Each player is handled on their own thread through Players.each.
 */
package net.beltaza.customweapons.lib.gui;

import java.util.function.Predicate;

import net.beltaza.customweapons.lib.platform.Players;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/**
 * Operations on the menus players have open.
 */
public final class Menus {

    private Menus() {
    }

    /** Closes the open inventory of every online player whose top inventory's holder matches. */
    public static void closeAll(Plugin plugin, Predicate<InventoryHolder> matches) {
        Players.each(plugin, player -> {
            if (matches.test(player.getOpenInventory().getTopInventory().getHolder())) {
                player.closeInventory();
            }
        });
    }
}
