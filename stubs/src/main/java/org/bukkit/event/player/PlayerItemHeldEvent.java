/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerItemHeldEvent extends PlayerEvent {
    private final int current;

    public PlayerItemHeldEvent(Player who, int previous, int current) {
        super(who);
        this.current = current;
    }

    public int getNewSlot() { return current; }
}
