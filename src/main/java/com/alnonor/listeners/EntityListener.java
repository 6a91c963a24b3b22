/*
 * Cancels entity spawns while the runtime purge switch is on, either when the type's name is in
 * the config blacklist or when the target chunk already holds more entities than the per-chunk
 * limit.
 */
package com.alnonor.listeners;

import com.alnonor.AlnoNor;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;

public class EntityListener implements Listener {
    private final AlnoNor plugin;

    public EntityListener(AlnoNor plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (!plugin.isAutoPurgeEnabled()) {
            return;
        }

        Entity entity = event.getEntity();
        EntityType type = entity.getType();

        // Check if entity is blacklisted
        if (plugin.getConfigManager().getBlacklistedEntities().contains(type.name())) {
            event.setCancelled(true);
            return;
        }

        // Check entities per chunk limit
        int entitiesInChunk = entity.getLocation().getChunk().getEntities().length;
        // Strictly greater: with the default limit of 100, a chunk reporting 101 entities blocks
        // the spawn while 100 still allows it.
        if (entitiesInChunk > plugin.getConfigManager().getMaxEntitiesPerChunk()) {
            event.setCancelled(true);
        }
    }
}
