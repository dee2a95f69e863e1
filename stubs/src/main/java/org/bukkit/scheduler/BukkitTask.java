/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable action;
    final long period;
    long due;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable action, long due, long period) {
        this.id = id;
        this.owner = owner;
        this.action = action;
        this.due = due;
        this.period = period;
    }

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
