/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** Bukkit's player events; the ones that cannot be cancelled simply never are. */
public abstract class PlayerEvent extends CancellableEvent {
    protected Player player;

    protected PlayerEvent(Player who) { this.player = who; }

    public final Player getPlayer() { return player; }
}
