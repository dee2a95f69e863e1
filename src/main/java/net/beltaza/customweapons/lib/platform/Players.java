/*
 * Visits every online player. Off Folia the action runs right away on the calling thread; on
 * Folia each player's action is handed to that player's own thread through Scheduler.atEntity and
 * runs on the next tick.
 */
package net.beltaza.customweapons.lib.platform;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Work on every online player, each on the thread that owns them.
 */
public final class Players {

    private Players() {
    }

    /** Runs the action for every online player. */
    public static void each(Plugin plugin, Consumer<Player> action) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (Scheduler.folia()) {
                Scheduler.atEntity(plugin, player, () -> action.accept(player));
            } else {
                action.accept(player);
            }
        }
    }
}
