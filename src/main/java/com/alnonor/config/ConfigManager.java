/*
 * Exposes typed reads of the plugin's YAML config, each with a built-in default used when the key
 * is absent. Every getter reads the current FileConfiguration on each call, so callers that ask on
 * each use see a reload at once. PurgeTask settings and task intervals change only when their
 * tasks are rebuilt.
 */
package com.alnonor.config;

import com.alnonor.AlnoNor;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final AlnoNor plugin;
    /**
     * Replaced by reload, since reloading the plugin config swaps in a new FileConfiguration
     * object and the old reference would keep stale values.
     */
    private FileConfiguration config;

    public ConfigManager(AlnoNor plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    public void reload() {
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    public boolean isAutoPurgeEnabled() {
        return config.getBoolean("purge.auto-purge-enabled", true);
    }

    public int getPurgeInterval() {
        // Seconds between scheduled purges; the plugin multiplies this by 20 to get ticks.
        return config.getInt("purge.interval", 300);
    }

    public int getMaxEntitiesPerChunk() {
        return config.getInt("purge.max-entities-per-chunk", 100);
    }

    public int getMaxEntityAge() {
        // Seconds; PurgeTask multiplies it by 20 and compares the result with ticks lived, and 0
        // or less turns the age check off.
        return config.getInt("purge.max-entity-age", 300);
    }

    public int getMaxDistanceFromPlayers() {
        // Blocks; 0 or less turns the distance check off in PurgeTask.
        return config.getInt("purge.max-distance-from-players", 32);
    }

    public Set<String> getWhitelistedEntities() {
        // Raw type names, so duplicates collapse and matching against EntityType names is
        // case-sensitive; a missing key gives an empty set.
        return config.getStringList("purge.whitelist").stream().collect(Collectors.toSet());
    }

    public Set<String> getBlacklistedEntities() {
        return config.getStringList("purge.blacklist").stream().collect(Collectors.toSet());
    }

    public boolean isPerformanceMonitoringEnabled() {
        return config.getBoolean("monitoring.enabled", true);
    }

    public int getPerformanceMonitorInterval() {
        return config.getInt("monitoring.interval", 60);
    }

    public boolean isScoreboardEnabled() {
        return config.getBoolean("monitoring.scoreboard.enabled", true);
    }

    public String getScoreboardTitle() {
        return config.getString("monitoring.scoreboard.title", "&6Server Performance");
    }

    public List<String> getScoreboardLines() {
        // An absent key yields an empty list, which leaves the sidebar with only its title.
        return config.getStringList("monitoring.scoreboard.lines");
    }

    public boolean isLoggingEnabled() {
        return config.getBoolean("monitoring.logging.enabled", true);
    }

    public String getLogFilePath() {
        return config.getString("monitoring.logging.file-path", "plugins/AlnoNor/logs/performance.log");
    }

    public int getLogRetentionDays() {
        return config.getInt("monitoring.logging.retention-days", 7);
    }

    /**
     * Colour codes are translated here, since callers prepend the prefix to already translated text.
     */
    public String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", "&8[&6AlnoNor&8] &r"));
    }

    public String getPurgeMessage() {
        return config.getString("messages.purge", "&aPurged {count} entities!");
    }

    public String getNoPermissionMessage() {
        return config.getString("messages.no-permission", "&cYou don't have permission to use this command!");
    }

    public String getReloadMessage() {
        return config.getString("messages.reload", "&aConfiguration reloaded successfully!");
    }

    public String getToggleMessage() {
        return config.getString("messages.toggle", "&aAuto-purge has been {state}!");
    }
}
