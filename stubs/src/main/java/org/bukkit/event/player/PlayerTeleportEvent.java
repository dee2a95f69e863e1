/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    public enum TeleportCause { ENDER_PEARL, COMMAND, PLUGIN, UNKNOWN }

    public PlayerTeleportEvent(Player who, Location from, Location to, TeleportCause cause) {
        super(who, from, to);
    }
}
