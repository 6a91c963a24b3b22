/*
 * Scans every loaded chunk of every world, collects the entities to remove in a set per chunk,
 * removes them once that chunk has been checked, and keeps a running total. Checks run in a fixed
 * order, so a whitelisted type is kept even if it is also blacklisted, and the per-chunk cap only
 * counts entities that passed every other check. The scheduled timer and the purge command both
 * build and run instances, and the command reads lastPurged right after run returns.
 */
package com.alnonor.tasks;

import com.alnonor.AlnoNor;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Removes entities from loaded chunks. The constructor snapshots config, so a scheduled task keeps
 * these settings until it is recreated. Given an entity type name, it only considers entities of
 * that type.
 */
public class PurgeTask extends BukkitRunnable {
    private final AlnoNor plugin;
    private final Set<EntityType> whitelist;
    private final Set<EntityType> blacklist;
    private final int maxEntitiesPerChunk;
    private final int maxEntityAge;
    private final int maxDistanceFromPlayers;
    /**
     * Null means every type is considered; otherwise it must equal an EntityType name exactly,
     * case included.
     */
    private final String entityType;
    private int lastPurged;

    public PurgeTask(AlnoNor plugin) {
        this(plugin, null);
    }

    public PurgeTask(AlnoNor plugin, String entityType) {
        this.plugin = plugin;
        this.entityType = entityType;
        this.whitelist = new HashSet<>();
        this.blacklist = new HashSet<>();
        
        // Load whitelist and blacklist from config
        plugin.getConfigManager().getWhitelistedEntities().forEach(type -> {
            try {
                this.whitelist.add(EntityType.valueOf(type));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Invalid entity type in whitelist: " + type);
            }
        });
        
        plugin.getConfigManager().getBlacklistedEntities().forEach(type -> {
            try {
                this.blacklist.add(EntityType.valueOf(type));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Invalid entity type in blacklist: " + type);
            }
        });
        
        this.maxEntitiesPerChunk = plugin.getConfigManager().getMaxEntitiesPerChunk();
        this.maxEntityAge = plugin.getConfigManager().getMaxEntityAge();
        this.maxDistanceFromPlayers = plugin.getConfigManager().getMaxDistanceFromPlayers();
    }

    @Override
    public void run() {
        if (!plugin.isAutoPurgeEnabled()) {
            return;
        }

        int totalPurged = 0;
        
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                int entitiesInChunk = 0;
                Set<Entity> toRemove = new HashSet<>();
                
                for (Entity entity : chunk.getEntities()) {
                    EntityType type = entity.getType();

                    // Skip players, who are never removed
                    if (type == EntityType.PLAYER) {
                        continue;
                    }

                    // Skip entities of other types when a type was given
                    if (entityType != null && !type.name().equals(entityType)) {
                        continue;
                    }
                    
                    // Skip whitelisted entities
                    if (whitelist.contains(type)) {
                        continue;
                    }
                    
                    // Check if entity is blacklisted
                    if (blacklist.contains(type)) {
                        toRemove.add(entity);
                        continue;
                    }
                    
                    // Check entity age
                    if (maxEntityAge > 0 && entity.getTicksLived() > maxEntityAge * 20) {
                        toRemove.add(entity);
                        continue;
                    }
                    
                    // Check distance from players
                    if (maxDistanceFromPlayers > 0) {
                        boolean nearPlayer = false;
                        // Only players in the entity's own world count; in a world with no
                        // players, every entity that reaches this check is removed.
                        for (Entity player : world.getPlayers()) {
                            if (entity.getLocation().distance(player.getLocation()) <= maxDistanceFromPlayers) {
                                nearPlayer = true;
                                break;
                            }
                        }
                        if (!nearPlayer) {
                            toRemove.add(entity);
                            continue;
                        }
                    }
                    
                    // Survivors are counted in the order the chunk returns them, so with a cap of
                    // 100 and 130 survivors the last 30 are removed.
                    entitiesInChunk++;
                    if (entitiesInChunk > maxEntitiesPerChunk) {
                        toRemove.add(entity);
                    }
                }
                
                // Each entity enters the set at most once, because every add is followed by
                // continue or ends the loop body, so the set size is the number removed from this
                // chunk.
                toRemove.forEach(Entity::remove);
                totalPurged += toRemove.size();
            }
        }

        lastPurged = totalPurged;
        // Logs only non-empty purges, so quiet timer runs leave no trace in the server log.
        if (totalPurged > 0) {
            plugin.getLogger().info("Purged " + totalPurged + " entities");
        }
    }

    /**
     * The number of entities the last run removed, 0 before any run or while the runtime switch is off.
     */
    public int getLastPurged() {
        return lastPurged;
    }
}
