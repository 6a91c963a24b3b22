// Stand-in for the Bukkit API: a task on the stand-in scheduler, run on the tick it falls due.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin plugin;
    final Runnable task;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(JavaPlugin plugin, Runnable task, long nextTick, long period) {
        this.plugin = plugin;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
