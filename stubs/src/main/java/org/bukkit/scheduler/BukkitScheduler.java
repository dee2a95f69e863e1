/* Stand-in for the Bukkit API: only what SKCustomWeapons and the stand-in server call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Tasks run on the main thread when the server ticks (20 times a second). */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;
    private int ids;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        BukkitTask scheduled = new BukkitTask(++ids, plugin, task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.owner == plugin) task.cancel();
        });
    }

    /** One server tick: runs the tasks that are due and plans the repeating ones again. */
    public void tick() {
        tick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.due > tick) continue;
            try {
                task.action.run();
            } catch (RuntimeException failed) {
                Bukkit.getLogger().severe("Task " + task.id + " of " + task.owner.getName() + " failed: " + failed);
            }
            if (task.period > 0) task.due = tick + task.period;
            else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
