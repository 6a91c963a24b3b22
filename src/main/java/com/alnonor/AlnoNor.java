/*
 * Bootstraps the plugin: on enable it loads config into a ConfigManager, wires the /lagoptimize
 * executor and the spawn listener, and starts two repeating tasks. The static instance and the
 * runtime purge switch are shared state that the command, the listener and the purge task read.
 * reloadPlugin must re-read config before it reschedules, because each new task reads its settings
 * when it is built.
 */
package com.alnonor;

import com.alnonor.commands.LagOptimizeCommand;
import com.alnonor.config.ConfigManager;
import com.alnonor.listeners.EntityListener;
import com.alnonor.tasks.PerformanceMonitorTask;
import com.alnonor.tasks.PurgeTask;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class AlnoNor extends JavaPlugin {
    private static AlnoNor instance;
    private ConfigManager configManager;
    /**
     * Runtime on/off switch for purging. It starts true on every enable and changes only through
     * setAutoPurgeEnabled. It is separate from the config's auto-purge-enabled, which only decides
     * whether the timer is scheduled.
     */
    private boolean autoPurgeEnabled = true;
    private BukkitTask purgeTask;
    private BukkitTask performanceMonitorTask;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config if it doesn't exist
        saveDefaultConfig();
        
        // Initialize config manager
        configManager = new ConfigManager(this);

        // Register commands
        getCommand("lagoptimize").setExecutor(new LagOptimizeCommand(this));

        // Register event listeners
        getServer().getPluginManager().registerEvents(new EntityListener(this), this);

        // Schedule periodic purge task
        schedulePurgeTask();

        // Schedule performance monitoring task
        schedulePerformanceMonitorTask();

        getLogger().info("AlnoNor has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("AlnoNor has been disabled!");
    }

    private void schedulePurgeTask() {
        // Replace any previously scheduled purge task
        if (purgeTask != null) {
            purgeTask.cancel();
            purgeTask = null;
        }
        if (configManager.isAutoPurgeEnabled()) {
            // Example: the default 300 seconds gives 6000 ticks, used both as the first delay and
            // as the period, so the first purge comes one interval after scheduling.
            long interval = configManager.getPurgeInterval() * 20L; // Convert seconds to ticks
            purgeTask = new PurgeTask(this).runTaskTimer(this, interval, interval);
        }
    }

    /**
     * Scheduled even when monitoring is disabled in config; the task checks that flag on each run.
     */
    private void schedulePerformanceMonitorTask() {
        // Replace any previously scheduled monitoring task
        if (performanceMonitorTask != null) {
            performanceMonitorTask.cancel();
        }
        long interval = configManager.getPerformanceMonitorInterval() * 20L; // Convert seconds to ticks
        performanceMonitorTask = new PerformanceMonitorTask(this).runTaskTimer(this, interval, interval);
    }

    public void reloadPlugin() {
        reloadConfig();
        configManager.reload();
        schedulePurgeTask();
        schedulePerformanceMonitorTask();
    }

    public static AlnoNor getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public boolean isAutoPurgeEnabled() {
        return autoPurgeEnabled;
    }

    public void setAutoPurgeEnabled(boolean enabled) {
        this.autoPurgeEnabled = enabled;
    }
}
