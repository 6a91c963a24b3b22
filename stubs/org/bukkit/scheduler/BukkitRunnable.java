// Stand-in for the Bukkit API: a Runnable that schedules itself on the server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return Bukkit.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }
}
