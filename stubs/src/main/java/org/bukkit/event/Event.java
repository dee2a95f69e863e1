/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.event;

public abstract class Event {
    /** Whether a use of something goes ahead. */
    public enum Result { DENY, DEFAULT, ALLOW }

    public String getEventName() { return getClass().getSimpleName(); }
}
