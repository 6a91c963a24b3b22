// Stand-in for the Bukkit API: counts server ticks and runs the repeating tasks that fall due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** The first run comes delay ticks from now, then one every period ticks (at least one). */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(task -> task.plugin == plugin).forEach(BukkitTask::cancel);
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextTick <= currentTick) {
                task.nextTick += task.period;
                task.task.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
